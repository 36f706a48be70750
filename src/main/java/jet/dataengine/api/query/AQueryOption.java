/*
 * Holds query run settings with their defaults: time limit, page size and count, threading, lazy
 * run, error listeners, a JDBC driver config and a cache zip flag. Most setters call
 * checkCanBeChange first, so a frozen option rejects changes with DSException. copy pushes the
 * fields into another option, and dump logs them only in adhoc debug mode.
 */
package jet.dataengine.api.query;

import com.mirevo.common.api.JdbcDriversConfig;

import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

public abstract class AQueryOption extends ACanBeChange
{
	/**
	 * -1 means no time limit, and it is also the default.
	 */
	public static final int Limitless_MaxDuaration = -1;
	public static final int Default_MaxDuaration = -1;
	public static final int Default_RecordsPerPage = 1024;
	public static final int Default_MaxPageNumber = 5;
	public static final boolean Default_IsSingleThread = true;
	public static final boolean Default_IsLazyRun = true;
	/**
	 * The logger is named after the runtime subclass, so a subclass's log lines carry its own
	 * name.
	 */
	protected final DSLog log = DSLog.getDSLog(getClass().getName());
	protected long maxDuration;
	private long recordsPerPage;
	private long maxPageNumber;
	protected boolean isSingleThread;
	protected boolean isLazyRun;
	protected Vector errorlisteners;
        private JdbcDriversConfig jdbcDriversConfig;
        
        private boolean cacheZip;

	public AQueryOption()
	{
		maxDuration = -1L;
		recordsPerPage = 1024L;
		maxPageNumber = 5L;
		isSingleThread = true;
		isLazyRun = true;
	}

	public long getMaxDuration()
	{
		return maxDuration;
	}

	public void setMaxDuration(long maxDuration)
		throws DSException
	{
		super.checkCanBeChange();
		// A value of -1 or less leaves maxDuration as it is. Only positive values and 0 are
		// stored.
		if (maxDuration <= -1L)
		{
			long noDuration = -1L;
		} else
		{
			this.maxDuration = maxDuration;
		}
	}

	public long getRecordsPerPage()
	{
		return recordsPerPage;
	}

	public void setRecordsPerPage(long recordsPerPage)
		throws DSException
	{
		super.checkCanBeChange();
		// Any value is accepted here, including zero or negative ones.
		this.recordsPerPage = recordsPerPage;
	}

	public long getMaxPageNumber()
	{
		return maxPageNumber;
	}

	public void setMaxPageNumber(long maxPageNumber)
		throws DSException
	{
		super.checkCanBeChange();
		this.maxPageNumber = maxPageNumber;
	}

	public boolean isSingleThread()
	{
		return isSingleThread;
	}

	public void setSingleThread(boolean isSingleThread)
		throws DSException
	{
		super.checkCanBeChange();
		this.isSingleThread = isSingleThread;
	}

	public boolean isLazyRun()
	{
		return isLazyRun;
	}

	public void setLazyRun(boolean isLazyRun)
		throws DSException
	{
		super.checkCanBeChange();
		this.isLazyRun = isLazyRun;
	}

	public Vector getErrorlisteners()
	{
		return errorlisteners;
	}

	public void setErrorlisteners(Vector errorlisteners)
		throws DSException
	{
		super.checkCanBeChange();
		this.errorlisteners = errorlisteners;
	}

	/**
	 * Copies the run settings onto the target. The change flag, JDBC config and cacheZip are not
	 * copied, and the error listener Vector is shared rather than duplicated.
	 */
	public void copy(AQueryOption option)
	{
		option.maxDuration = maxDuration;
		option.maxPageNumber = maxPageNumber;
		option.recordsPerPage = recordsPerPage;
		option.isSingleThread = isSingleThread;
		option.isLazyRun = isLazyRun;
		option.errorlisteners = errorlisteners;
	}

	public void dump()
	{
		if (DSLog.isAdhoc() && log.isDebugEnabled())
		{
			log.debug((new StringBuffer("maxDuration(millisecond): ")).append(maxDuration).toString());
			log.debug((new StringBuffer("recordsPerPages: ")).append(recordsPerPage).toString());
			log.debug((new StringBuffer("maxPageNumber: ")).append(maxPageNumber).toString());
			log.debug((new StringBuffer("isSingleThread: ")).append(isSingleThread).toString());
			log.debug((new StringBuffer("isLazyRun: ")).append(isLazyRun).toString());
		}
	}
        
    /**
     * This setter and setCacheZip do not call checkCanBeChange, so they still work on an option
     * that has been frozen.
     */
    public void setJdbcDriversConfig(JdbcDriversConfig jdbcDriversConfig) 
    {
        this.jdbcDriversConfig = jdbcDriversConfig;
    }

    public JdbcDriversConfig getjdbcDriversConfig() 
    {
        return jdbcDriversConfig;
    }

    public boolean isCacheZip() {
        return cacheZip;
    }

    public void setCacheZip(boolean cacheZip) {
        this.cacheZip = cacheZip;
    }
}
