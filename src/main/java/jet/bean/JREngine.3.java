package jet.bean;
import com.mirevo.util.JRLog;
import java.awt.Rectangle;
import java.io.Externalizable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import jet.JRStopEngineException;
import jet.JResource;
import jet.ReportEnv;
import jet.controls.JetObject;
import jet.datastream.Communicator;
import jet.datastream.DataStream;
import jet.export.print.JReportPrintListener;
import jet.export.style.StyleLoader;
import jet.export.xml.LoadXSDException;
import jet.jetc.ReadFailureException;
import jet.log.JRLogger;
import jet.log.JRLoggingUtil;
import jet.log.JRMemoryAppender;
import jet.report.JRObjectTemplate;
import jet.report.JetRptReportPanel;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JCommunicator;
import jet.security.PageACL;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.SystemTools;
import jet.util.TreeIterater;
import jet.util.tokenChecker;
import org.apache.log4j.NDC;

/**
 * Report engine bean: license checks, report loading and running, page security, and style lookup.
 * Status text is kept in status, and the latest failure in lastError.
 */
public class JREngine  implements Externalizable,JReportPrintListener,EngineListener1,EngineExecuter,FinishedListener,ExportFinishListener, tokenChecker, ReportEngine
{

	private static String defaultLocale;
	private static String defaultUniverse;
	private static JRLogger logger;


	private String parameters = "";

	private String reportName = "";
	private String catName = "";

	private String paramValues = "";
	private Properties paramProperties = null;
	private String paramFile = "";
	private String resultFile = "";
	private String loadMode = "no";
	private String dataDriver = null;
	private String dataSetName = null;

	private boolean running = false;
	private String status = "No Report Load";
	private String errorMessage = "";

	private Thread engineThread = null;
	private JFrame frame = null;
	private SheetContainer sheetContainer;

	private boolean throwException = false;

	private Vector /*EngineErrorListener*/engineListeners;

	private String check = null;

	private int pageOrientation = -1;

	private boolean currentThread;
	private String sid;
	private int[] pageNumbers;
	static int cpuCount;
	static long lastCheck;
	static CPUToken cpuToken;
	private boolean pipe;
	private String uid = null;
	private String key = null;
	private String extraKey = null;
	long exitTime, debugStart;
	private static String productName;
	public static int nlsStatus;
	String currentReportName = null;
	private static JRMemoryAppender memoryAppender ;
	private String errorsKey;
	private EngineErrorImpl errorHandler;
	boolean catalogLoaded;
	private int catalogState = 0;
	private String cachedUid = "";
	private String cachedKey = "";
	private String cachedExtraKey = "";
	private String statusMessage = null;
	private boolean valid = true;

	Throwable threadError = null;
	Throwable lastError = null;
    private boolean runtimeInfo = true;

    private boolean repaintLevel = false;
    private String displayMessage = null;
    private JRSetEngine rptSetEngine = null;
	private Locale locale;


	/**
	 * Validates parameters and the runtime license, and sets valid and statusMessage. valid is
	 * only ever set false here, so when the license fields are unchanged the result of the earlier
	 * validation stands.
	 */
	private synchronized void check()
	{
		String result = checkParameters(parameters);
		if(result != null)
		{
			valid = false;
			statusMessage = result;
		} else
		{
			if(uid == null || uid.trim().length() == 0)
			{
				valid = false;
				statusMessage = "Beginning with Version 4.0, users must have a runtime uid and key in order to call "+productName+
					" Engine Bean.  Please read "+JResource.getMessage("EngineBeanURL")+
					" file for usage or contact "+JResource.getMessage("Sale")+" for assistance.";
				return;
			}

			if(key == null || key.trim().length() == 0)
			{
				valid = false;
				statusMessage = "Please enter the runtime key information.";
				return;
			}

			// Normalised to "" so the cache comparison below does not treat a null extra key as a
			// change on every call.
			if(extraKey == null)
			{
				extraKey = "";
			}

			// revalidate only when the license information has changed
			if(!cachedUid.equals(uid) || !cachedKey.equals(key) || !cachedExtraKey.equals(extraKey))
			{
				// The cache is updated before validating, so the same uid, key and extra key are
				// not validated again on later calls even when validation failed.
				cachedUid = (uid == null? "" : uid);
				cachedKey = (key == null? "" : key);
				cachedExtraKey = (extraKey == null ? "" : extraKey);
				this.validateLicense(uid, key, extraKey);

				if(valid)
				{
					// The CPU count is shared by all instances and refreshed at most once an hour
					// (60 * 60 * 1000 = 3,600,000 ms).
					if(lastCheck == 0 || System.currentTimeMillis() - lastCheck > 60l * 60 * 1000)
					{
						cpuCount = SystemTools.getCPUs();
						lastCheck = System.currentTimeMillis();
					}
					boolean flexCPU = ReportEnv.isFlexCPU();
					int maxcpu = ReportEnv.getCPU();
					JRLog.trace(4, "Trace info\n"+(flexCPU ? "Flex CPU(s) is ":
						". Max CPU(s) is ")+cpuCount+" License is "+maxcpu);

					if(flexCPU)
					{
						// A flexible-CPU token is built once per process, and only on machines
						// with more than one CPU.
						if(cpuToken == null && cpuCount > 1)
							cpuToken = CPUToken.buildToken(maxcpu, cpuCount, this);
					} else if(maxcpu != 0 && cpuCount > maxcpu)
					{
						valid = false;
						statusMessage = "The license you have acquired for "+ReportEnv.getProdNameFromKey()+
							" supports up to "+maxcpu+
							" CPU(s). You cannot run the product in your computer "+
							"which has "+cpuCount+" CPU(s).";
					}
				}
			}
		}
		if(JRLog.isTrace(5))
			JRLog.trace(5,"check:"+statusMessage);
	}



	public String getReportName()
	{
		return reportName;
	}

	public void setReportName(String reportName_)
	{
		reportName = reportName_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setReportName "+reportName_);
	}

	public void setCatName(String newname)
	{
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setCatName "+newname);
		String tmp = catName;
		catName = newname;
		if(! newname.equalsIgnoreCase(catName))
			catName = tmp;
	}

	public String getCatName()
	{
		return catName;
	}

	public PageACL getPageACL()
	{
		return rptSetEngine == null ? null : rptSetEngine.getPageACL();
	}

	public PageACL getPageACL(String reportId, String pageId)
	{
		return rptSetEngine == null ? null : rptSetEngine.getPageACL(reportId, pageId);
	}

	public void setSID(String sid)
	{
		this.sid = sid;
	}

	public void setPageNumbers(int[] numbers)
	{
		pageNumbers = numbers;
	}

	public int[] getPageNumbers()
	{
		return pageNumbers;
	}

	public String getSID()
	{
		return sid;
	}

	/**
	 * Uses the report set engine when there is one. Otherwise it loads the named report set
	 * temporarily, reads its security flag and frees it. Any failure yields false.
	 */
	public boolean hasPageSecurity()
	{
		boolean rst = false;
		Communicator cs;
		if(getRptSetEngine() != null)
		{
			try
			{
				rst = rptSetEngine.hasSecurity();
			} catch(Exception ex)
			{
				lastError = ex;
			}
		} else if(reportName != null && !reportName.equals(""))
		{
			rst = false;
			cs = null;
			JetRptReportSet rptSet;
			try
			{
				JetUUniverse catlg = this.getCatalog();
				if(catlg == null && ensureLoaded())
					catlg = getCatalog();

				rptSet = loadReportSet(reportName, null, catlg);
			} catch(ReadFailureException ex)
			{
				running = false;
				status = "Error: Cannot open the report \""+reportName+"\"!";
				lastError = ex;
				return rst;
			} catch(NullPointerException e)
			{
				return rst;
			}
			rst = ObjectLogicFactory.getReportLogic().isSecurity(rptSet.getCurReport());
			rptSet.free();
			rptSet = null;
		}

		return rst;
	}

	public boolean hasPageSecurity(String reportId, String pageId)
	{
		boolean rst = false;
		Communicator cs;
		if(getRptSetEngine() != null)
		{
			try
			{
				rst = rptSetEngine.hasSecurity(reportId, pageId);
			} catch(Exception ex)
			{
				lastError = ex;
			}
		} else if(reportName != null && !reportName.equals(""))
		{
			rst = false;
			cs = null;
			JetRptReportSet rptSet;
			try
			{
				JetUUniverse catlg = this.getCatalog();
				if(catlg == null && ensureLoaded())
					catlg = getCatalog();

				rptSet = loadReportSet(reportName, null, catlg);
			} catch(ReadFailureException ex)
			{
				running = false;
				status = "Error: Cannot open the report \""+reportName+"\"!";
				lastError = ex;
				return rst;
			} catch(NullPointerException e)
			{
				return false;
			}
			rst = ObjectLogicFactory.getReportLogic().isSecurity(rptSet.getReport(reportId));
			rptSet.free();
			rptSet = null;
		}

		return rst;
	}

	/**
	 * Returns -1 until a report set engine with a data stream is available. After that it returns
	 * 0 for landscape or 1 for portrait, and a square page counts as portrait.
	 */
	public int getPageOrientation()
	{
		if(getRptSetEngine() != null)
		{
			JetRptReportSet rptSet = rptSetEngine.getReportSet();
			Communicator cs = null;
			if(rptSet != null)
			{
				String reportId = rptSet.getCurReportId();
				cs = rptSetEngine.getCommunicator(reportId, null, true);
			}
			if(cs != null)
			{
				try
				{
					DataStream ds = (DataStream)cs.getDataStream(0);
					Rectangle r = ds.getPageArea();
					// 0: landscape, 1: portrait
					if(r.width > r.height)
					{
						pageOrientation = 0;
					} else {
						pageOrientation = 1;
					}
				} catch(JRStopEngineException ex)
				{
				}
			}
		}
		return pageOrientation;
	}

	/**
	 * The listener list is created lazily, and adding the same listener twice has no effect.
	 */
	public void addEngineListener(EngineErrorListener fl)
	{
		if(engineListeners == null)
		{
			engineListeners = new Vector(3);
		}
		if(!engineListeners.contains(fl))
			engineListeners.addElement(fl);
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"addEngineListener "+fl);
	}

	public EngineErrorListener getErrorListener()
	{
		return errorHandler;
	}

	public void clearListener()
	{
		errorHandler.clear();
	}

	public void removeEngineListener(EngineErrorListener fl)
	{
		if(engineListeners != null)
		{
			engineListeners.removeElement(fl);
			// The list is dropped when it becomes empty, so the next add creates it again.
			if(engineListeners.size() == 0)
				engineListeners = null;
		}
		if(getRptSetEngine() != null)
			getRptSetEngine().removeEngineListener(fl);
	}

	public String getParamValues()
	{
		return paramValues;
	}

	public void setParamValues(String paramValues_)
	{
		this.paramValues = paramValues_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setParamValues "+paramValues_);
	}

	public String getParamFile()
	{
		return paramFile;
	}

	public void setParamFile(String paramFile_)
	{
		this.paramFile = paramFile_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setParamFile "+paramFile_);
	}

	public void setParamValues(Properties properties)
	{
		paramProperties = properties;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setParamValues "+properties);
	}

	public Properties getParamProperties()
	{
		return paramProperties;
	}

	public String getResultFile()
	{
		return resultFile;
	}

	public void setResultFile(String resultFile_)
	{
		this.resultFile = resultFile_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setResultFile "+resultFile_);
	}

	/**
	 * Routes data through the result-file driver. For example, "a.rst" becomes
	 * "jrquery:/jet.universe.resultfile.UResultFileResultSet;a.rst".
	 */
	public void setResultSet(String filename)
	{
		dataDriver = "jrquery:/jet.universe.resultfile.UResultFileResultSet;" + filename;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setResultSet "+filename);
	}

	/**
	 * The argument is ignored and the current data driver is returned.
	 */
	public String getResultSet(String filename)
	{
		return dataDriver;
	}

	public void	setDataDriver(String dataDriver_)
	{
		this.dataDriver = dataDriver_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setDataDriver "+dataDriver_);
	}

	public void	setDataDriver(String dataDriver_, String dataSetName)
	{
		this.dataDriver = dataDriver_;
		this.dataSetName = dataSetName;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setDataDriver "+dataDriver_+","+dataSetName);
	}

	public String getDataSetName()
	{
		return dataSetName;
	}

	public String getDataDriver()
	{
		return dataDriver;
	}

    public String getLoadReport()
    {
        return loadMode;
    }

    /**
     * "no" in any case is only recorded. Any other value runs the report first, and is recorded
     * only when the run ends with status "OK". A null argument throws.
     */
    public void setLoadReport(String loadReport_)
    {
        if(loadReport_.equalsIgnoreCase("no"))
        {
            loadMode = loadReport_;
        } else
        {
            runReport();
            if(status != null && status.equals("OK"))
                loadMode = loadReport_;
        }
    }

	public void setThrowException(boolean b)
	{
		throwException = b;
	}

	public boolean getThrowException()
	{
		return throwException;
	}

	public void started(){}

	/**
	 * Ends pipe mode and clears the logging context pushed for this run.
	 */
	public void finished()
	{
		pipe = false;
        JRLoggingUtil.removeNDC();
        NDC.remove();
	}

	public void setIsPipe(boolean pipe)
	{
		this.pipe = pipe;
	}

	/**
	 * Records the worker's error and wakes a thread waiting on this engine's monitor.
	 */
	public void ThreadException(java.lang.Thread th, Throwable e)
	{
		threadError = e;
		lastError = e;
		synchronized(this)
		{
			try
			{
				notify();
			} catch(Exception ex)
			{
			}
		}
	}

	public Throwable getThrowable()
	{
		// An error from the worker thread takes precedence over one collected by the error
		// handler.
		return threadError != null ? threadError : errorHandler.getError();
	}

	public Vector getErrors()
	{
		return memoryAppender.getErrorsByID(this.errorsKey);
	}

	public boolean loadReport() throws Exception
	{
		runCurrentReport();
		// Success means no error has been recorded in lastError.
		return lastError == null;
	}

	public void runReportInRptSystem() throws Exception
	{
		errorHandler.clear();
		running = false;
		status = "Busy";

		JRLog.indent(toString());
        long startTime = System.currentTimeMillis();
        if(JRLog.isTrace(6))
        	JRLog.trace(6, "runReportInRptSystem()");

        try
        {
            loadReport();
			// Status becomes "OK" only when saving succeeds. If save returns false, status stays
			// "Busy".
			if(save(savePath()))
				status = "OK";
        } catch (Exception e)
        {
            status = "Error!";
    	    errorMessage = e.getMessage();
            handleError(e);
        }

		long endTime = System.currentTimeMillis();
		if(JRLog.isTrace(6))
		JRLog.trace(6, "runReportInRptSystem(), [ELAPSED]:"+(endTime - startTime)+"[ms]");

        JRLog.deIndent(toString());

	}

    public void runReport(boolean saveToFile)
    {
    	if(logger.isDebugEnabled())
        debugStart = System.currentTimeMillis();

    	if(saveToFile)
    	{
    		runReport();
    	}else
    	{
    		runReportWithoutRst();
    	}
    }

    private void runReportWithoutRst()
    {
		errorHandler.clear();
		// The license check comes first, and an invalid license leaves the message in status
		// without running anything.
		check();
		if(!valid)
		{
			status =statusMessage;
			return;
		}

		running = false;

		JRLog.indent(toString());
        long startTime = System.currentTimeMillis();
        if(JRLog.isTrace(6))
        	JRLog.trace(6, "runReportWithOutRst()");
        if(logger.isDebugEnabled())
        debugStart = System.currentTimeMillis();

        try{
        // An exception here goes only to lastError. Status is driven by the thread error alone.
        rptSetEngine.runReport();
        } catch(Exception ex)
        {
        	lastError = ex;
        }
        if(getThreadError() != null)
        	status = getThreadError().getMessage();
        else
        	status = "OK";
		long endTime = System.currentTimeMillis();
		if(JRLog.isTrace(6))
		JRLog.trace(6, "runReportWithOutRst(), [ELAPSED]:"+(endTime - startTime)+"[ms]");

        JRLog.deIndent(toString());
    }

	/**
	 * Returns null when the license check fails, when the user limit is exceeded, or when loading
	 * fails. The reason is left in status.
	 */
	public Communicator getReportCommunicator()
	{
		Communicator rst = null;
		running = false;

		status = "Busy";

		check();
		if(!valid)
		{
			status = statusMessage;
			return null;
		}
		int max = ReportEnv.getUsers();
		if (logger.isDebugEnabled())
		logger.debug("Trace info \nLicenseUsers: " + max);
		// A licensed user count of 0 means no limit.
		if(max != 0 && countUsers() > max)		{
			displayMessage=
			        "The license you have acquired for "+ReportEnv.getProdNameFromKey()+
	                " supports up to "+max+" User(s).  You cannot run the product in your computer "+
	                "which has "+countUsers()+" User(s).";
			status = displayMessage;
			if (logger.isDebugEnabled())
			logger.debug("Trace info \nerrorRptHomeInfo: "+displayMessage);

			return rst;
		}

		// The previous run is ended before a new report is loaded.
		exit();

		try{
			if(loadReport())
			rst = getCommunicator();
		} catch (Exception e)
        {
            status = "Error!";
            errorMessage = e.getMessage();
            if(logger.isErrorEnabled())
            logger.error("", e);
        }
        finally
        {
            // Reset whether or not loading succeeded.
            runtimeInfo = true;
        }
		return rst;
	}

	public void waitForEngineFinish()
	 {
        running = false;
		Communicator com = getCommunicator();
		// Blocks only when the engine does not run in the caller's thread.
		if(!currentThread)
			attachCommunicator(com);
	 }

	void attachCommunicator(Communicator com)
	{
		running = false;
		// Only a JCommunicator can be waited on. Other communicators return at once.
		if(com != null && com instanceof JCommunicator)
		{
			JCommunicator jcom = (JCommunicator)com;
			jcom.waitFinished();
		}
	}

	/**
	 * Looks in the catalog first, then in groups StyleLoader has already loaded, then in the file
	 * stylePath + name + "_stl.xsd" (for example "Blue" gives "Blue_stl.xsd"). Returns null if the
	 * load fails.
	 */
	public JetUStyleGroup loadGroup(String styleName)
	{
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"loadGroup "+styleName);
		JetUStyleGroup rst = null;
		JetUUniverse catlg = getCatalog();
		if(catlg != null && catlg.root != null )
			rst = (JetUStyleGroup)catlg.root.getGroupByName(styleName);
		if(rst == null)
			rst =(JetUStyleGroup)StyleLoader.loadedGroups.get(styleName);
		if(rst == null)
		{
			StyleLoader loader = new StyleLoader();
			try{
				rst = loader.loadStyleGroup(ReportEnv.stylePath+styleName+"_stl.xsd");
			}catch(LoadXSDException LXE)
			{
				if(logger.isErrorEnabled())
				logger.error("", LXE);
			}
		}
		return rst;
	}

	/**
	 * Applies matching styles to every template object in the report tree. A null group changes
	 * nothing, and objects whose trimmed style name is not in the group keep their style.
	 */
	public void setStyle(JetRptReportPanel report, JetUStyleGroup styleGroup)
	{
		TreeIterater tree = new TreeIterater(report, false);
		JetObject obj;
		while((obj = (JetObject)tree.next()) != null)
		{
			JetUStyleNode styleNode = null;
			JRObjectTemplate object = null;
			if(obj instanceof JRObjectTemplate && styleGroup != null)
			{
				object	= (JRObjectTemplate)obj;
				String style_Name = ((String)object.style.getObject()).trim();
				styleNode = styleGroup.getStyleByName(style_Name);
				if(styleNode != null)
					styleNode.apply((JRObjectTemplate)object);
			}
		}
	}

	public boolean isRepaintLevel()
	{
		return repaintLevel;
	}
}
