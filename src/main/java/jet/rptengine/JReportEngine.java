/*
 * Drives one report of a report set through a run. For every data container it resets per-run
 * state, builds the container's Java formula, decides whether a group query is needed, and works
 * out record-level filters and caching flags; it then calls run inline or starts it on a
 * groupEngine thread. run preprocesses group trees through a GTAccessor and hands layout to a
 * StreamEngine fed by a fresh JCommunicator, while submit, stop, clear and clearMem also reach the
 * sub report engines held by the report view center. Nested containers find their group by
 * matching the parent engine's current group path, by group numbers or, when filters apply, by
 * group values. Callers block in waitFinished on waitFinishLock, which the error, stop, to-stream
 * and end flags signal; a main engine here means one that is not a JSubReportEngine, and when a
 * CPU token is set, checkToken calls bracket preparation and the run.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.formula.FormulaQueue;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.SubLinkProcessor;
import jet.security.PageACL;
import jet.universe.JetUUniverse;
import jet.universe.exception.UniverseFileException;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.IntKeyHashtable;
import jet.util.JFieldValueNLSManager;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;

import timer.Clocker;
import guitools.toolkit.Unit;
import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jet.JRStopEngineException;
import jet.connect.DbBuffer;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.datastream.Communicator;
import jet.datastream.DSSubStream;
import jet.datastream.DSTemplatible;
import jet.exception.EngingPreinitException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.InvalidParameterException;
import jet.exception.UserException;
import jet.formula.AggDesc;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.engine.accessor.group.IGlobalVariableScopeImpl;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.ContainerRunInfo;
import jet.rptservice.util.DataBufferRunInfo;
import jet.rptservice.util.DataBufferRunInfoImpl;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportTree;
import jet.rptservice.util.RptViewEngineRunInfo;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.engine.UQueryEngine;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.ParameterNotResolved;
import jet.util.DbValueComparer;
import jet.util.EngineExecuter;
import jet.util.ExportEngineInfo;
import jet.util.HashVector;
import jet.util.IntVector;
import jet.util.JURL;
import jet.util.NLSBundleInfo;
import jet.util.ReportEngineInfo;
import jet.util.StreamEngineInfo;
import toolkit.db.gui.ConnectionsBroker;

/**
 * The run method is the grouping phase of a run: runReport calls it inline when singleThread is
 * set and otherwise starts it on a new groupEngine thread.
 */
public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker
{
	/**
	 * LAYOUT and MAINRPT both equal 0x1, and GROUP and SUBRPT both equal 0x10, so a single int
	 * value cannot tell one pair from the other.
	 */
	public static final int	LAYOUT	= 0x1;
	public static final int	GROUP	= 0x10;
	public static final int	MAINRPT	= 0x1;
	public static final int	SUBRPT	= 0x10;
	public static final int	DATAOBJ = 0x100;

	/**
	 * Replaced by a new StreamEngine on every start and restart. In a main engine, start calls
	 * clearMem on the old one first, and clearMem releases it.
	 */
	public StreamEngine			streamEngine;
	/**
	 * Field for engine communicator
	 */
	public JCommunicator		communicator;

	/**
	 * Null until addListener adds the first listener, and set back to null when removeListener
	 * empties it, so every reader checks for null. start and restart pass it to the new stream
	 * engine, and error paths call noteError on each entry.
	 */
	protected Vector			listeners;

	protected Hashtable			htLocalRawDataQuerys	= new Hashtable();

	/**
	 * Reset to null by runReport; peekFirstRecord fills it in place and so needs setCurrentRecord
	 * to have supplied a record first.
	 */
	protected JRecord			currentRecord;
	/**
	 * The group this engine is positioned on; findGroupByValues and findGroupByNumbers read the
	 * same value of a parent engine through getCurrentGroup to line up a nested container.
	 */
	protected Group				currentGroup;

	int							dataSetHds				= 0;
	/**
	 * Thread running run in multithreaded mode. Each runReport creates a new one;
	 * setThreadPriority retunes it, stop interrupts it, and clear and clearMem stop it while it is
	 * alive.
	 */
	protected Thread			groupEngine;

	/**
	 * Collects each groupEngine thread runReport starts, for getAllThreads and
	 * getReportEngineInfo; created on first use.
	 */
	protected ArrayList			threadGroup;
	/**
	 * Set to 100 when run fails.
	 */
	int							unknownDataSet;
	Locale						locale;
	String						encoding;
	TimeZone					timeZone;
	String						clientName;
	/**
	 * The two-argument constructor creates it in any mode, the others only in multithreaded mode.
	 * setPriority caps its maximum priority, and clearMem destroys it once it has no active
	 * threads.
	 */
	ThreadGroup					engineThreadGroup;
	PageACL						pageACL;
    /**
     * Static, so setToken on any engine replaces the token seen by every JReportEngine; the
     * per-instance __sys__MODIFIEDDATE flag decides whether a given engine uses it.
     */
    static CPUToken 			cpuToken;
    /**
     * True means no CPU token accounting: every checkToken call in this class is guarded by its
     * being false, and only setToken with a non-null token clears it.
     */
    boolean						__sys__MODIFIEDDATE	= true;
    /**
     * Token state read by hasToken (greater than zero) and inWait (zero). It is set to 1 after
     * each checkToken with true and to -1 after each with false.
     */
    int							__sys__MODIFIEDTIME	= -1;
    /**
     * Start time in milliseconds of the current token interval; elapsed times handed to checkToken
     * are measured from it, for example 1500 when set at 10000 and read at 11500.
     */
    long						__sys__USERNAME		= 0;
    Vector						finishListeners;
    Vector						refreshListeners;
    int 						addDbField;
	JetRptReportPanel 			subReportPanel;
	/**
	 * Sub report panels by key. setSubReportPanel(Vector) keys them as instance name plus ".cls",
	 * and setCommunicatorInfo passes the table to the communicator only when reRun is set.
	 */
	Hashtable					subReportPanels;

	/**
	 * Both tables are created with the engine and reached through getColsInRptTable and
	 * getWidthFldInTable.
	 */
	private IntKeyHashtable		colsInRptTable		= new IntKeyHashtable();
	private IntKeyHashtable		widthFldInTable	= new IntKeyHashtable();
	public Hashtable			fldToX;

	/**
	 * When true, setCommunicatorInfo also passes subReportPanels to the communicator.
	 */
	protected boolean			reRun				= false;
	protected boolean			reRunSave			= false;
	/**
	 * Set to true at the end of initRun, even when preparation failed and was reported to
	 * listeners.
	 */
	protected boolean			bInitRun			= false;
	private LinkInfo			linkInfo			= null;
	private JSubLinkContainer	subLinkContainer	= null;
	private MasterDetailInfo	masterDetailInfo	= null;
	private JDetailContainer	detailContainer		= null;

	/**
	 * Rebuilt by runReport from the parameters as they stand after
	 * refreshParamValuesUsingRptFilter, and used by getRptFilter for link-type engines.
	 */
	protected SubLinkProcessor	subLinkProcessor	= null;
	/**
	 * Created lazily by prepareRun and dropped by clear and clearMem; methods that use it without
	 * a null check need prepareRun to have run.
	 */
	protected GTAccessor		gtAccessor			= null;
	/**
	 * Created by prepareContainer only when some container is cube-able; in runReport a sub engine
	 * submits it before init.
	 */
	protected CubeCursorAccessor	cursorAccessor		= null;

	private JFieldValueNLSManager fieldNLSManager = null;
	/**
	 * Monitor for start, restart, initRun, preinitEngine, clear and clearMem, so none of these
	 * overlap on one engine. waitFinishLock is a separate monitor, so waiters are not blocked by a
	 * running start.
	 */
	protected final Object		lock				= new Object();
	/**
	 * Cleared for good by clearMem; afterwards start, restart, initRun, preinitEngine and clearMem
	 * return without doing anything.
	 */
	protected boolean			canUsed				= true;
	protected Clocker			t					= new Clocker();
	private boolean				linked 	= false;
	/**
	 * Maps a data source name to its RuntimeDataSourceInfo. runReport clears it in a main engine
	 * and hands the same table to every sub engine, so each data source's formula class is loaded
	 * once per run.
	 */
	private	Hashtable			runtimeDataSourceInfo	= new Hashtable();
	/**
	 * Volatile because setThreadPriority may run on another thread while start, restart and
	 * runReport read it to prime new threads.
	 */
	volatile int		threadPriority	= Thread.NORM_PRIORITY;
	/**
	 * wait engine finish flag
	 */
	protected final Object				waitFinishLock		= new Object();
	/**
	 * engine has switched to stream flag
	 */
	private volatile boolean			toStreamFlag		= false;
	/**
	 * engine error occur flag
	 */
	private volatile boolean			errorFlag			= false;
	/**
	 * Private copy of the parameter descriptors, filled by copyParamsForSubLink; while it is
	 * non-null, getParameters returns it instead of the report set engine's buffer.
	 */
	Hashtable					canGetGroupQuery;
	private boolean paramsForLinkRptView= false;
	/**
	 * Set to false by start in a main engine, to true by restart, and by setRestart; runReport
	 * passes a main engine's value to each sub engine.
	 */
	protected boolean	bRestart = false;
	/**
	 * Filled by processRuntimeBufferInfoForMainEngine and returned by getDataBufferRuntimeInfo.
	 */
	ReportViewRuntimeInfo viewRuntimeInfo = null;
	/**
	 * Cleared by start in a main engine and set only by submit, when the engine is a main engine
	 * and its communicator is absent or reports success.
	 */
	boolean runSuccess = false;

	/**
	 * engine pipe end flag
	 */
	private boolean	endFlag=false;
	private boolean	checkToken			= false;
	
	/**
	 * Record index of currentRecord, refreshed by setCurrentRecord and peekFirstRecord.
	 */
	int datasetRecordIndex = 0;

	int dhtmlLevel;

	private boolean localSort = false;

	public JReportEngine()
	{
	}

	public JReportEngine(String query, String catalog) throws ReadFailureException, UniverseFileException
	{
	}

	/**
	 * Builds the engine for a report panel, which must be a JetRptReport because it is cast before
	 * it reaches the superclass.
	 */
	public JReportEngine(JetUUniverse anUniverse, JetRptReportPanel report)
	{
		super(anUniverse, (JetRptReport) report);

		if (!__sys__MODIFIEDDATE)
		{
			cpuToken.checkToken(this, 0L, true);
			__sys__MODIFIEDTIME = 1;
		}

		// Starts the first token interval at construction time.
		__sys__USERNAME  = System.currentTimeMillis();
		String identify = name();
		if (JRLog.isTrace(5))
	  		JRLog.trace(5, 5225014, new Object[]{identify, new Boolean(singleThread)});

		// This constructor creates the thread group whatever the threading mode.
		engineThreadGroup = new ThreadGroup("report thread group");

	}

	/**
	 * Unlike the two-argument form, creates the thread group only when singleThread is false, the
	 * same condition setPriority checks before using it.
	 */
	public JReportEngine(JetUUniverse anUniverse, JetRptReportPanel report, boolean singleThread)
	{
		super(anUniverse, (JetRptReport) report,singleThread);

		if (!__sys__MODIFIEDDATE)
		{
			cpuToken.checkToken(this, 0L, true);
			__sys__MODIFIEDTIME = 1;
		}

		__sys__USERNAME  = System.currentTimeMillis();
		String identify = name();
		if (JRLog.isTrace(5))
		   	JRLog.trace(5, 5225014, new Object[]{identify, new Boolean(singleThread)});

		if (!singleThread)
			engineThreadGroup = new ThreadGroup("report thread group");
	}

	/**
	 * Registers the given token before anything runs, so token accounting is on from construction.
	 */
	public JReportEngine(JetUUniverse anUniverse, JetRptReportPanel report, boolean singleThread,
		CPUToken token)
	{
		super(anUniverse, (JetRptReport) report, singleThread);

		if (token != null)
		{
			// setToken clears __sys__MODIFIEDDATE and registers this engine, so the later
			// checkToken calls in runReport, run and initRun take effect.
			setToken(token);
			// Marks the engine as holding the token, so hasToken returns true until a checkToken
			// with false sets the state to -1.
			token.checkToken(this, 0L, true);
			__sys__MODIFIEDTIME = 1;
		}

		__sys__USERNAME  = System.currentTimeMillis();
		String identify = name();
		if (JRLog.isTrace(5))
		   	JRLog.trace(5, 5225014, new Object[]{identify, new Boolean(singleThread)});

		if (!singleThread)
			engineThreadGroup = new ThreadGroup("report thread group");
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Comes from the report set engine, not from the field setLocale stores; that field is read
	 * only by prepareJavaFormula for LOCAL_LANGUAGE.
	 */
	public Locale getLocale()
	{
		return getRptSetEngine().getLocale();
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * Reads the report set engine; the value setEncoding stores is not consulted here.
	 */
	public String getEncoding()
	{
		return getRptSetEngine().getEncoding();
	}

	public void setTimeZone(TimeZone tz)
	{
		timeZone = tz;
	}

	/**
	 * Reads the report set engine; the field setTimeZone stores is not consulted here.
	 */
	public TimeZone getTimeZone()
	{
		return getRptSetEngine().getTimeZone();
	}

	public void setClientName(String clientName)
	{
		this.clientName = clientName;
	}

	public String getClientName()
	{
		return clientName;
	}

	/**
	 * Only caps the thread group's maximum priority, which under ThreadGroup rules leaves threads
	 * already running unchanged; setThreadPriority is the method that changes live threads.
	 */
	public void setPriority(int priority)
	{
		if (!singleThread)
			engineThreadGroup.setMaxPriority(priority);
	}

	public PageACL getPageACL()
	{
		return pageACL;
	}

	public void setPageACL(PageACL pageACL)
	{
		this.pageACL = pageACL;
	}

	/**
	 * Scans every descendant data container of the template and returns true at the first section
	 * object or new table marked as secured. Other container kinds are ignored, and a template
	 * with none gives false.
	 */
	public boolean hasSecurity()
	{
		Vector v = new Vector();
		ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(rptReport,
				JetRptDataContainer.class, v);
		for (int i = 0; i < v.size(); i++)
		{
			Object obj = v.elementAt(i);
			if (obj instanceof JetRptSectionObject)
			{
				if (((JetRptSectionObject) obj).isSecurity())
					return true;
			}
			else if (obj instanceof JetRptNewTable)
			{
				if (((JetRptNewTable) obj).isSecurity())
				{
					return true;
				}
			}
		}
		return false;
	}

	public void addListener(EngineErrorListener listener)
	{
		// Created with room for three; contains uses equals, so an equal listener is not added
		// twice.
		if (listeners == null)
			listeners = new Vector(3);

		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeListener(EngineErrorListener listener)
	{
		// The vector is dropped once it is empty, so getListeners returns null again.
		if (listeners != null)
		{
			listeners.removeElement(listener);
			if (listeners.size() == 0)
				listeners = null;
		}

		// Clears every listener of the stream engine, not only the one removed here.
		if (streamEngine != null)
			streamEngine.removeAllListeners();
	}

	public void removeAllListeners()
	{
		// Clears the stream engine's listeners the same way removeListener does.
		if (listeners != null)
			listeners.removeAllElements();
		listeners = null;

		if (streamEngine != null)
			streamEngine.removeAllListeners();
	}

	/**
	 *
	 * @return the listeners, or null if there are none
	 */
	public Vector getListeners()
	{
		return listeners;
	}

	public SubLinkProcessor getSubLinkProcessor()
	{
		return subLinkProcessor;
	}

	public void setFieldNLSManager(JFieldValueNLSManager nlsMgr)
	{

		fieldNLSManager = nlsMgr;
	}

	public RuntimeInfo getRuntimeInfo()
	{
		return rptViewCenter.getRuntimeInfo();
	}

	public void setRuntimeDataSourceInfo(Hashtable h)
	{
		runtimeDataSourceInfo = h;
	}

	public Hashtable getRuntimeDataSourceInfo()
	{
		return runtimeDataSourceInfo;
	}

	/**
	 * Sets the thread priority of the running engine thread and of the stream engine.
	 */
	public void setThreadPriority(int aPriority)
	{
		// Stored before the live thread is touched, so threads created later by runReport, start
		// and restart pick it up.
		threadPriority = aPriority;

		// Only a live thread is retuned; a failure from Thread.setPriority is logged and the
		// stream engine is still updated.
		if (groupEngine != null && groupEngine.isAlive())
		{
			try
			{
				groupEngine.setPriority(aPriority);
			}
			catch (Throwable e)
			{
				if (JRLog.isError(3))
					JRLog.error(3, e);
			}

			if (JRLog.isTrace(5)) JRLog.trace(5, name()+"\tJReportEngine set thread priority to self thread: " + threadPriority);
		}

		if (streamEngine != null)
		{
			streamEngine.setThreadPriority(aPriority);
			if (JRLog.isTrace(5)) JRLog.trace(5, name()+"\tJReportEngine set thread priority to streamEngine: " + threadPriority);
		}
	}

	public int getThreadPriority()
	{
		return threadPriority;
	}

	/**
	 * Resets the error and to-stream flags and wakes up the waiters.
	 */
	 public void initEngineFlag()
	 {

	 	// Resets only the error and to-stream flags; isStopping and endFlag are left as they are,
	 	// and notifyAll wakes waiters so they re-read the flags.
	 	synchronized (waitFinishLock)
	 	{
	 		errorFlag = false;
	 		toStreamFlag = false;
			if (JRLog.isTrace(5)) {
	 			String identify = name();
		 		JRLog.trace(5, identify + " initEngineFlag() In JReportEngine!!!, "
		 					+"errorflag is "+errorFlag+", tostreamflag is "+toStreamFlag);
	 		}
			waitFinishLock.notifyAll();
		}
	 }

	 public void setErrorFlag()
	 {
	 	// Ends the first loop of waitFinished and makes isEngineFinished report true.
	 	synchronized (waitFinishLock)
	 	{
	 		// record engine status
	 		errorFlag = true;
	 		if (JRLog.isTrace(5)) {
	 			String identify = name();
		 		JRLog.trace(5, identify + " setErrorFlag() In JReportEngine!!!, "
		 					+"errorflag is "+errorFlag);
	 		}
	 		// signal wake up the waiter
			waitFinishLock.notifyAll();
	 	}
	 }

	 private void setToStreamFlag()
	 {
	 	// Set by run right before the stream engine starts, which moves waitFinished into its
	 	// second phase.
	 	synchronized (waitFinishLock)
	 	{
	 		// record engine status
	 		toStreamFlag = true;
	 		if (JRLog.isTrace(5)) {
	 			String identify = name();
		 		JRLog.trace(5, identify + " setToStreamFlag() In JReportEngine!!!, "
		 					+"tostreamflag is "+toStreamFlag);
	 		}
	 		// signal wake up the waiter
			waitFinishLock.notifyAll();
	 	}
	 }

	 private void setStopFlag()
	 {
	 	// Sets the inherited isStopping flag under waitFinishLock, so waitFinished and
	 	// isEngineFinished see the stop.
	 	synchronized (waitFinishLock)
	 	{
	 		// record engine status
	 		isStopping = true;
	 		if (JRLog.isTrace(5)) {
	 			String identify = name();
		 		JRLog.trace(5, identify + " setStopFlag() In JReportEngine!!!, "
		 					+"isStopping is "+isStopping);
	 		}
	 		// signal wake up the waiter
			waitFinishLock.notifyAll();
	 	}
	 }

	 private void setEngFlag()
	 {
	 	// Called from submit's finally block, so the second phase of waitFinished ends whether
	 	// submit succeeded, failed or returned early.
	 	synchronized (waitFinishLock)
	 	{
	 		// record engine status
	 		endFlag = true;
	 		if (JRLog.isTrace(5)) {
	 			String identify = name();
		 		JRLog.trace(5, identify + " setEngFlag() In JReportEngine!!!, "
		 					+"bEnd is "+endFlag);
	 		}
	 		// signal wake up the waiter
			waitFinishLock.notifyAll();
	 	}
	 }

 	/**
	 * 	Waits until the engine has stopped, failed or handed over to the stream engine and finished.
	 */
	 public void waitFinished()
	 {
			// Waits in two phases while holding waitFinishLock: first until the engine stops,
			// fails or hands over to the stream engine; then, after a hand-over, until the stream
			// engine finishes and submit sets endFlag. wait releases the monitor, so the flag
			// setters can get in.
			synchronized (waitFinishLock)
			{
				long timeBegin=0L;
				long timeStart=0L;
				long timeEnd=0L;
				String identify = "";
				if (JRLog.isTrace(5)) {
					timeBegin=System.currentTimeMillis();
					identify = name();
					JRLog.trace(5, identify + " waitFinished In JReportEngine!!! "
								+"Begin at:"+(new Timestamp(timeBegin)));
				}
		 		try {
					if (JRLog.isTrace(5)) timeStart= System.currentTimeMillis();
			 		// A loop rather than a single wait guards against wake-ups that leave all
			 		// three flags false, such as the notifyAll in initEngineFlag.
			 		while (!isStopping&&!errorFlag&&!toStreamFlag)
			 			{
			 				waitFinishLock.wait();
			 			}
					if (JRLog.isTrace(5))
					{
						timeEnd= System.currentTimeMillis();
						JRLog.trace(5, identify + " waitFinishLock.wait() In JReportEngine.waitFinished!!!"
									+" [ELAPSED]: "+new Long(timeEnd-timeStart).toString()+" ms");
					}
			 		// wait stream engine finished
			 		if (toStreamFlag && streamEngine != null )
			 		{
				 		if (JRLog.isTrace(5)) {
				 			JRLog.trace(5, identify + " begin to call streamEngine.waitFinished()"
				 				+" In JReportEngine.waitFinished()!!!");
				 		}
				 		// Runs while this thread still holds waitFinishLock, so the flag setters
				 		// block until the stream engine's wait returns.
				 		streamEngine.waitFinished();
				 		if (JRLog.isTrace(5)) {
				 			JRLog.trace(5, identify + " end to call streamEngine.waitFinished()"
				 				+" In JReportEngine.waitFinished()!!!");
				 		}
				 		// wait JReportEngine.submit() finished
				 		if (JRLog.isTrace(5))
				 			JRLog.trace(5, identify + " begin to wait JReportEngine.submit()finish"
				 			+" In JReportEngine.waitFinished()!!!");
				 		// endFlag is set by submit, so this ends only after the grouping side has
				 		// submitted its accessors and sub engines.
				 		while (!endFlag)
				 		{
		 					waitFinishLock.wait();
				 		}
				 		if (JRLog.isTrace(5))
				 			JRLog.trace(5, identify + " end to wait JReportEngine.submit()finish"
				 			+" In JReportEngine.waitFinished()!!!");
			 		}
		 		} catch (InterruptedException interruptedexception)
		 		{
					// An interrupt is logged and the method returns early without restoring the
					// thread's interrupt status.
					if (JRLog.isError(2))
						JRLog.error(2, interruptedexception);
		 		}
		 		if (JRLog.isTrace(5))
		 		{
		 			timeEnd= System.currentTimeMillis();
		 			JRLog.trace(5, identify + " waitFinished In JReportEngine!!! Ended. "
		 						+" [ELAPSED]: "+new Long(timeEnd-timeBegin).toString()+" ms");
		 		}
		 }
	 }

 	/**
	 * Checks whether the engine has finished.
	 */
	 public boolean isEngineFinished()
	 {
	 	// Non-blocking counterpart of waitFinished. Examples: stopping or failed gives true;
	 	// handed to a stream engine that is still running gives false; handed over with the stream
	 	// engine done gives endFlag; not yet handed over gives false.
	 	long timeBegin=0L;
	 	String identify = "";
	 	if (JRLog.isTrace(5))
	 	{
	 		timeBegin=System.currentTimeMillis();
	 		identify = name();
	 		JRLog.trace(5, identify + " isEngineFinished In JReportEngine!!! "
							+"Begin at:"+(new Timestamp(timeBegin)));
	 	}
		if (!isStopping && !errorFlag)
		{
			if (toStreamFlag && streamEngine != null )
			{
				boolean bStreamFinish = streamEngine.isEngineFinished();
				if (bStreamFinish)
				{
					if (JRLog.isTrace(5))
						JRLog.trace(5, identify + " JReportEngine.isEngineFinished() return! "
									+"(streamEngine.isEngineFinished() is true, then judge by the status for JReportEngine.submit(), "+"bEnd = "+endFlag);
					// The stream side is done, so the answer rests on whether submit has finished.
					return endFlag;
				}
				if (JRLog.isTrace(5))
					JRLog.trace(5, identify + " JReportEngine.isEngineFinished() return! "
								+"(call streamEngine.isEngineFinished()), "+"bStreamFinish = "+bStreamFinish);
				return bStreamFinish;
			}
			if (JRLog.isTrace(5))
				JRLog.trace(5, identify + " JReportEngine.isEngineFinished() return false! "
							+"(isStopping && !errorflag && tostreamflag) ");
			// Still grouping, or handed over without a stream engine.
			return false;
		}
		if (JRLog.isTrace(5))
			JRLog.trace(5, identify + " JReportEngine.isEngineFinished() return true! "
						+"(isStopping || erorflag)");
		return true;
	 }

	 public JetRptReport getReport()
     {
         return rptReport;
     }

     /**
      * Synchronized on this engine, not on lock. Object identity decides, so passing the current
      * template again does no remapping.
      */
     public synchronized void updateRptTemplate(JetRptReport rptReport)
	 {
		int refreshState = 0;
		if (this.rptReport != rptReport)
		{
			this.rptReport = rptReport;
			refreshState = 1;
		}

		if (refreshState != 0)
		{
			resolveTemplateObjects();
		}
	}

     /**
	  *	resolve the container, section and sub report objects against the current report template
	  */
	 private void resolveTemplateObjects()
	 {
		// Rebinds by instance name every template object the engine holds to the matching object
		// of the current rptReport: containers, parent containers, formula-to-section values,
		// section queue keys, sub reports, summaries and reused query data.
		if (rptViewCenter != null)
		{
			// resolve container sections and its formulas
			String[] names = rptViewCenter.getAllDataContainerNames();
			// The name cache is cleared per container because names resolve under a different
			// parent each time and the cache is keyed by name alone.
			Hashtable hashtable = new Hashtable();
			for (int i = 0; i < names.length; i++)
			{
				hashtable.clear();
				String conName = names[i];
				ContainerInfo containerInfo = rptViewCenter.getContainerInfo(conName);
				if (containerInfo != null)
				{
					JetRptDataContainer jetRptDataContainer = containerInfo.getContainer();
					// A null container name is passed as null to findObjectByName.
					JetRptDataContainer dataContainer = (JetRptDataContainer) findObjectByName(rptReport,
							(jetRptDataContainer == null ? null : jetRptDataContainer.getInstName()), hashtable);
					containerInfo.setContainer(dataContainer);

					JetRptDataContainer parentContainer = containerInfo.getParentContainer();
					containerInfo.setParentContainer((JetRptDataContainer) findObjectByName(rptReport,
							(parentContainer == null ? null : parentContainer.getInstName()), hashtable));

					// Each value is either a Vector of section objects, replaced element by
					// element in place, or a single JetObject. The remapped values are collected
					// into a new table that replaces the old one.
					Hashtable formula2SectionHt = containerInfo.getFormulaToSection();
					Object formulaForSectionVal = null;
					Hashtable tempHt = new Hashtable();
					Enumeration enumer = formula2SectionHt.keys();
					while (enumer.hasMoreElements())
					{
						Object fldFormula = enumer.nextElement();
						Object sectionVal = formula2SectionHt.get(fldFormula);
						if (sectionVal instanceof Vector)
						{
							Vector vec = (Vector) sectionVal;
							for (int j = 0; j < vec.size(); j++)
							{
								JetObject sectionObj = (JetObject) vec.elementAt(j);
								if (sectionObj != null)
									vec.setElementAt(findObjectByName(dataContainer,
											sectionObj.getInstName(), hashtable), j);
							}
							formulaForSectionVal = sectionVal;
						}
						else if (sectionVal instanceof JetObject)
						{
							formulaForSectionVal = findObjectByName(dataContainer,
									((JetObject) sectionVal).getInstName(), hashtable);
						}

						if (formulaForSectionVal != null)
						{
							tempHt.put(fldFormula, formulaForSectionVal);
						}

						containerInfo.formulaToSection = tempHt;
					}

					// Section queue keys are template objects too, so they are rekeyed to the new
					// container's objects.
					FormulaQueue queue = rptViewCenter.getFormulaQueue(conName);
					if (queue != null)
					{
						remapKeys(dataContainer, queue.getSectionQueue(), hashtable);
					}
				}
			}
		}

		// Sub reports are resolved from the report root without a cache.
		for (int i = 0; i < vecSubReports.size(); i++)
		{
			JetObject dataObj = (JetObject) vecSubReports.elementAt(i);
			if (dataObj != null)
			{
				vecSubReports.set(i, (JetRptDataContainer) findObjectByName(rptReport,
						dataObj.getInstName(), null));
			}
		}
		// Summary tables are keyed by template objects; they are rekeyed in place, and keys that
		// no longer resolve are dropped.
		remapKeys(rptReport, fldSummaries, null);
		remapKeys(rptReport, chartSummaries, null);
		refreshReusedQueries();
	}
    public boolean hasParamsForLinkRptView(){
    	return paramsForLinkRptView;
    }
    
    public void setParamsForLinkRptView(boolean canGet){
    	paramsForLinkRptView = canGet;
    }
    
    public void setLinkInfo(LinkInfo linkInfo) {
    	this.linkInfo = linkInfo;
    }
    
    public LinkInfo getLinkInfo() {
    	return linkInfo;
    }
    
    public void setLinkContainer(JSubLinkContainer subLinkContainer) {
    	// After storing the container, hands it the data set of the first listed data container
    	// that this engine holds ContainerInfo for. Names without info are skipped, and when none
    	// match no data set is set.
    	this.subLinkContainer = subLinkContainer;
    	if(this.subLinkContainer == null){
    		return;
    	}
    	List names = this.subLinkContainer.getDataContainerNames();
    	if(names == null){
    		return;
    	}
    	for(int i = 0; i < names.size(); i++){
    		ContainerInfo contInfo = getContainerInfo((String)names.get(i));
    		if(contInfo != null){
    			DataSet dataSet = ReportTools.getDataSet(contInfo.container);
    			this.subLinkContainer.setDataSet(dataSet);
    			return;
    		}
    	}
    }
    
    /**
     * @param masterDetailInfo The masterDetailInfo to set.
     */
    public void setDetailInfo(MasterDetailInfo masterDetailInfo) {
    	this.masterDetailInfo = masterDetailInfo;
    }
    
    /**
     * @return Returns the masterDetailInfo.
     */
    public MasterDetailInfo getDetailInfo() {
    	return masterDetailInfo;
    }
    
    /**
     * masterDetailInfo must be set before this call, or the data set is never handed to the container.
     * The first target name with a ContainerInfo wins.
     */
    public void setDetailContainer(JDetailContainer detailContainer) {
    	// Stored first, so getDetailFilter and applyDetailParams see the container even when no
    	// data set could be handed over.
    	this.detailContainer = detailContainer;
    	if(detailContainer == null || masterDetailInfo == null){
    		return;
    	}
    	Vector targetNames = masterDetailInfo.getTargetCompName();
    	if(targetNames == null){
    		return;
    	}
    	for(int i = 0; i < targetNames.size(); i++){
    		ContainerInfo contInfo = getContainerInfo((String)targetNames.get(i));
    		if(contInfo != null){
    			detailContainer.setDataSet(ReportTools.getDataSet(contInfo.container));
    			return;
    		}
    	}
    }
    
    /**
     * @return Returns the dataEngine.
     */
    public JDataEngine getDataEngine() {
    	return dataEngine;
    }
    
    /**
     * @param dataEngine The dataEngine to set.
     */
    public void setDataEngine(JDataEngine dataEngine) {
    	this.dataEngine = dataEngine;
    }

    public void setReRun(boolean isReRun)
    {
        // A rerun makes setCommunicatorInfo pass the sub report panels to the communicator.
        reRun = isReRun;
    }

    public boolean isReRun()
    {
        return reRun;
    }

    public void setReRunSave(boolean isReRunSave)
    {
        reRunSave = isReRunSave;
    }

    public boolean isReRunSave()
    {
        return reRunSave;
    }
    
    public int getFromEncoding()
    {
        return getRptSetEngine().getConvertFromEncoding();
    }
    
    public int getToEncoding()
    {
        return getRptSetEngine().getConvertToEncoding();
    }
    

	/*
	 * Points the model creaters and section queue keys of the reused queries
	 * at the objects of this report.
	 */
	private void refreshReusedQueries(){
		// Walks the reused query ids of the GTAccessor, a map from container instance name to an
		// ArrayList of Integer query ids. Each query's group model creators and formula queue
		// section keys are rebound to the container object found in the current template.
		// Containers that cannot be found are skipped, and a failing id is logged without stopping
		// the loop.
		if(gtAccessor != null){
			HashMap ids = gtAccessor.getreUsedQueryIds();
			if(ids == null){
				return;
			}
			int iCount = ids.size();
			if(iCount > 0){
				String[] containerNames = (String[])ids.keySet().toArray(new String[0]);
				JetObject tocontainer;
				ArrayList toQueryIds;
				Hashtable cache = new Hashtable();
				FormulaQueue queue = null;
				for(int i = 0, n = containerNames.length; i < n; i++){
					// Cleared per container because the cache is keyed by name and each container
					// resolves names under itself.
					cache.clear();
					tocontainer = findObjectByName(rptReport, containerNames[i], cache);
					if(tocontainer == null){
						continue;
					}
					toQueryIds = (ArrayList)ids.get(containerNames[i]);
					if(toQueryIds == null){
						continue;
					}
					for(int j=0; j<toQueryIds.size(); j++){
						int id = ((Integer)toQueryIds.get(j)).intValue();
						try{
							// Rebinds the creator of every model in the result's group model
							// chain.
							remapModelCreaters(tocontainer, dataEngine.getResult(id).getGroupModel(), cache);
							JQuery q = dataEngine.getQuery(id);
							// Only group and HDS queries carry a formula queue.
							if(q instanceof JGroupQuery){
								queue = ((JGroupQuery)q).getFormulaQueue();
							}else if(q instanceof JHDSQuery){
								queue = ((JHDSQuery)q).getFormulaQueue();
							}
						}catch(Exception e){
							if(JRLog.isError(2)){
								JRLog.error(2, new StringBuffer().append("Get DSException for dataContainer [").append(containerNames[i]).append("], queryId = ").append(id).toString(), e);
							}
						}
						if(queue != null){
							remapKeys(tocontainer, queue.getSectionQueue(), cache);
						}
					}
				}
			}//end of iCount
		}//end of gtAccessor != null
	}
	
	/**
	 * Follows the chain through nextToMe. A creator that is not a JetObject is left as it is, and
	 * one whose name cannot be found becomes null.
	 */
	private void remapModelCreaters(JetObject parent, GroupModel model, Hashtable cache){
		GroupModel gm = model;
		Object creater = null;
		JetObject tocreater = null;
		while(gm != null){
			creater = gm.getModelCreater();
			if(creater instanceof JetObject){
				JetObject jetCreater = (JetObject)creater;
				tocreater = findObjectByName(parent, jetCreater == null ? null : jetCreater.getInstName(), cache);
				gm.setModelCreater(tocreater);
			}
			gm = gm.nextToMe();
		}
	}
	
	/**
	 * Rekeys sectionQueue by instance name in two passes, collecting into a temporary table first,
	 * so the same Hashtable object is refilled and every holder of it sees the new keys. Keys that
	 * no longer resolve are dropped with their values, and a null table is ignored.
	 */
	private void remapKeys(JetObject parent, Hashtable sectionQueue, Hashtable cache){
		if(sectionQueue == null)
		{
			return;
		}
		Hashtable tmpMap = new Hashtable();
		JetObject key, tokey;
		Object val;
		Enumeration enu = sectionQueue.keys();
		while(enu.hasMoreElements()){
			key = (JetObject)enu.nextElement();
			val = sectionQueue.get(key);
			tokey = findObjectByName(parent, key.getInstName(), cache);
			if(tokey != null){
				tmpMap.put(tokey, val);
			}
		}
		sectionQueue.clear();
		Enumeration enu2 = tmpMap.keys();
		while(enu2.hasMoreElements()){
			key = (JetObject)enu2.nextElement();
			sectionQueue.put(key, tmpMap.get(key));
		}
	}
	
	/**
	 * Looks a name up in the cache, then under parent, then under the whole report; a hit from
	 * either object lookup is cached under the name. A null name returns null without logging, and
	 * a name found nowhere is logged as an error and returns null. Example: with an empty cache, a
	 * name missing under its container but present in the report is found by the third step and
	 * cached.
	 */
	private JetObject findObjectByName(JetObject parent, String name, Hashtable cache){
		JetObject node = null;
		if(name != null){
			if(cache != null){
				node = (JetObject)cache.get(name);
			}
			if(node == null){
				if(parent != null){
					node = parent.nameToObject(name);
				}
				if(node == null){
					node = rptReport.nameToObject(name);
				}
				if(node == null){
					if(JRLog.isError(3)){
						JRLog.error(3, new StringBuffer().append(name).append("Can not find object {").append(name).append("} in the JetObject {").append(parent).append("}.").toString());
					}
				}else{
					if(cache != null){
						cache.put(name, node);
					}
				}
			}
		}
		return node;
	}
	
	 public Hashtable getParameters()
	 {
	 	// Returns the report set engine's parameter buffer until copyParamsForSubLink has made
	 	// this engine's own copy, then that copy.
	 	if(canGetGroupQuery == null){
	 		return getRptSetEngine().getParamsBuffer();
	 	}
	 	return canGetGroupQuery;
	 }
	 
	 /*
	  *  Copies all the parameters of the report set engine, cloning their values.
	  */
	 private void copyParamsForSubLink(){
	 	// The table is reused once built and cleared first, so a parameter no longer in the set
	 	// engine does not linger.
	 	if(this.canGetGroupQuery == null){
	 		this.canGetGroupQuery = new Hashtable();
	 	}else{
	 		this.canGetGroupQuery.clear();
	 	}
	 	Hashtable params = getRptSetEngine().getParamsBuffer();
	 	Enumeration enu = params.keys();
	 	String key;
	 	ParamDesc desc;
	 	ParamDesc tmpDesc;
	 	DbValue val;
	 	while(enu.hasMoreElements()){
	 		key = (String)enu.nextElement();
	 		desc = (ParamDesc)params.get(key);
	 		// The descriptor and its value are cloned, and the value is set with this engine's
	 		// locale; if setting it fails, the error is logged and the clone is still stored.
	 		tmpDesc = (ParamDesc)desc.clone();
	 		try{
	 			val = desc.getValue();
				if(val != null){
					tmpDesc.setValue((DbValue)val.clone(), getLocale());
				}
	 		}catch(InvalidParameterException e){
	 			if(JRLog.isError(3)){
	 				JRLog.error(3, e);
	 			}
	 		}
	 		this.canGetGroupQuery.put(key, tmpDesc);
 		}
	 }
	
	public JRawDataQuery getShareRawDataQuery(JetRptDataContainer container){
		JRawDataQuery queryDef = null;
		// Resolves the container's data set to its raw data id in the report set center, scoped by
		// the sub report when this engine is a sub report engine; null when the container has no
		// data set.
		DataSet dataSet = ReportTools.getDataSet(container);
		if(dataSet != null){
			String compName = dataSet.getName();
			ReportSetCenter rsCenter = getReportSetCenter();
			JetRptSubReport subReport = null;
			if(this instanceof JSubReportEngine){
				subReport = ((JSubReportEngine)this).getRptSubReport();
			}
			int rawDataId = rsCenter.getRawDataId(compName, subReport);
			queryDef= rsCenter.getRawDataQuery(rawDataId, subReport);
		}
		
		return queryDef;
	}
	/*
	 * Checks whether the query of the container can be got.
	 */
	public boolean canGetGroupQuery(JetRptDataContainer container){
		// False when the container resolves to nothing, has no ContainerInfo, or
		// checkDataContainer throws, which is logged.
		boolean can = false;
		try{
			JetRptDataContainer dataContainer = checkDataContainer(container);
			if(dataContainer != null){
				ContainerInfo contInfo = getContainerInfo(dataContainer.getInstName());
				if(contInfo != null){
					can = contInfo.canGetQuery();
				}
			}
		}catch(JRScheduleException e){
			if(JRLog.isError(2)){
				JRLog.error(2, e);
			}
		}
		return can;
	}
	
     public FormulaQueue getFormulaQueue(JetRptDataContainer container)
     {
     	// Prefers the ContainerInfo's own queue when the container can get a group query, and
     	// otherwise falls back to the report view center's queue for the container's name. A
     	// JRScheduleException is logged and null returned.
     	FormulaQueue queue = null;
     	try{
     		JetRptDataContainer dataContainer = checkDataContainer(container);
     		ContainerInfo contInfo = getContainerInfo(dataContainer.getInstName());
     		if(contInfo != null && canGetGroupQuery(dataContainer)){
     			queue = contInfo.getFormulaQueue();
     		}
     		if(queue == null && rptViewCenter != null){
     			queue = rptViewCenter.getFormulaQueue(dataContainer.getInstName());
     		}
     	}catch(JRScheduleException e){
     		if(JRLog.isError(2)){
     			JRLog.error(2, e);
     		}
     	}
     	return queue;
     }

	private void initModifiedDate(JavaFormula jf)
    {
        // Creates the date and time holders on first use. Both are set from the same modified-date
        // millisecond, and when there is no modified date the holders keep whatever they held.
        if(jf.__sys__MODIFIEDDATE == null)
            jf.__sys__MODIFIEDDATE = new DbDate();
        if(jf.__sys__MODIFIEDTIME == null)
            jf.__sys__MODIFIEDTIME = new DbTime();
        if(getModifiedDate() != null)
        {
            jf.__sys__MODIFIEDDATE.set(getModifiedDate().getTime());
            jf.__sys__MODIFIEDTIME.set(getModifiedDate().getTime());
        }
    }

    private void setCommunicatorInfo(Vector vAllocatedComms)
    {
        // Copies the engine's run settings into the freshly built communicator, so communicator
        // must already be set; vAllocatedComms may be null. The listener vectors are shared by
        // reference, so listeners added to an existing vector later still reach the communicator,
        // but a vector created after this call does not.
        communicator.reportCommunicators = vAllocatedComms;
        communicator.communicatorId = id;
        communicator.startTime = estart;
        Locale locale = getLocale();
        communicator.locale = locale;
        String encoding = getEncoding();
        communicator.encoding = encoding;
        TimeZone timezone = getTimeZone();
        communicator.timeZone = timezone;
        communicator.addReportEngine(this);
        communicator.finishListeners = finishListeners;
        communicator.refreshListeners = refreshListeners;
        boolean isPipe = isPipe();
        communicator.trackDirtyPages = isPipe;
        int fromEncoding = getFromEncoding();
        int toEncoding = getToEncoding();
        communicator.setFromEncoding(fromEncoding);
        communicator.setToEncoding(toEncoding);
        // Marks the communicator as linked when setLinkedRpt(true) was called.
        if(linked)
            communicator.setLinkComm();
        boolean isFastPass = isFFP();
        communicator.setFastPass(isFastPass);
        boolean isPreDefinedCol = rptReport.columned.get();
        communicator.setPreDefinedCol(isPreDefinedCol);
        communicator.setFieldNLSManager(fieldNLSManager);
        JRptSetEngine srv = getRptSetEngine();
        NLSBundleInfo nlsBundle = srv.getNLSBundleInfo();
        communicator.setNlsBundle(nlsBundle);
        if(isReRun())
        {
            communicator.setSubReports(subReportPanels);
        }
        communicator.setRuntimeInfo(getRuntimeInfo());
        boolean bCachezip = srv.isCacheZip();
        communicator.setCacheZip(bCachezip);
        if(JRLog.isTrace(5))
        {
            JRLog.trace(5, (new StringBuffer()).append(name()).append("\tJReportEngine set info into Communicator...").toString());
            JRLog.indent("PrintSetInforIntoCommunicator");
            JRLog.trace(5, (new StringBuffer()).append("\t\treportEngine = ").append(this).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tcommunicator = ").append(communicator).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tid = ").append(id).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tvAllocatedComms = ").append(vAllocatedComms).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tlocale = ").append(locale).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tencoding = ").append(encoding).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\ttimezone = ").append(timezone).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tfinished = ").append(finishListeners).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\trefresh = ").append(refreshListeners).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisPipe = ").append(isPipe).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tfromEncoding = ").append(fromEncoding).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\ttoEncoding = ").append(toEncoding).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisLinked = ").append(linked).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisFFP = ").append(isFastPass).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisPreDefinedCol = ").append(isPreDefinedCol).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tfieldNLSManager = ").append(fieldNLSManager).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tNlsBundle = ").append(nlsBundle).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisHighPrecision = ").append(getRuntimeInfo().isHighPrecision()).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tbCachezip = ").append(bCachezip).toString());
            JRLog.deIndent("PrintSetInforIntoCommunicator");
        }
    }

    /**
     * Begins a fresh run under lock: it builds a new communicator and stream engine, wires
     * listeners and priority, then calls runReport. Any failure sets the error flag, is logged and
     * reaches every listener; unlike runReport, this path does not report the fault to the
     * communicator.
     */
    public void start()
    {
        try
        {
            synchronized(lock)
            {
                if(JRLog.isTrace(4))
                {
                    long currentTime = System.currentTimeMillis();
                    JRLog.trace(4, (new StringBuffer()).append(name()).append(" start In JReportEngine!!! Begin at:").append(new Timestamp(currentTime)).toString());
                }
                // A main engine resets its success and end flags before the canUsed check, so they
                // are cleared even on an engine that clearMem has disabled.
                if(!(this instanceof JSubReportEngine))
                {
                	runSuccess = false;
                	endFlag = false;
                }
                if(!canUsed)
                	return;
                if(!isStopping())
                {
                    if(!(this instanceof JSubReportEngine))
                    	bRestart = false;
                    if(JRLog.isTrace(4))
                        startRun = System.currentTimeMillis();
                    Vector vAllocatedComms = null;
                    // A link-type engine outside DHTML carries the previous communicator's report
                    // communicators over to the new one and drops the old communicator without
                    // clearing its memory.
                    if(!isDHTML() && communicator != null && getType() == JRptSetEngine.ENGINE_TYPE_LINK)
                    {
                        vAllocatedComms = communicator.reportCommunicators;
                        communicator = null;
                    }
                    // A main engine clears the old communicator's memory; a sub engine just
                    // replaces the reference.
                    if(communicator != null && !(this instanceof JSubReportEngine))
                    {
                        if(JRLog.isTrace(5))
                        {
                            long currentTime = System.currentTimeMillis();
                            JRLog.trace(5, (new StringBuffer()).append(name()).append(" call communicator.clearMem()!!! Begin at:").append(new Timestamp(currentTime)).append(", communicator is: ").append(communicator).toString());
                        }
                        communicator.clearMem();
                        communicator = null;
                    }
                    // The communicator's settings must be in place before the stream engine is
                    // built on it.
                    communicator = new JCommunicator();
                    if(JRLog.isTrace(5))
                    {
                        long currentTime = System.currentTimeMillis();
                        JRLog.trace(5, (new StringBuffer()).append(name()).append(" new communicator()!!! at:").append(new Timestamp(currentTime)).append(", communicator is: ").append(communicator).toString());
                    }
                    setCommunicatorInfo(vAllocatedComms);
                    // In a main engine, the old stream engine is cleared before the new one
                    // replaces it.
                    if(streamEngine != null && !(this instanceof JSubReportEngine))
                    {
                        if(JRLog.isTrace(5))
                        {
                            long currentTime = System.currentTimeMillis();
                            JRLog.trace(5, (new StringBuffer()).append(name()).append(" call streamEngine.clearMem()!!! Begin at:").append(new Timestamp(currentTime)).append(", streamEngine is: ").append(streamEngine).toString());
                        }
                        streamEngine.clearMem();
                        streamEngine = null;
                    }
                    JReportEngineListener reportEngineListener = new JReportEngineListener(this);
                    streamEngine = new StreamEngine(communicator, this, reportEngineListener);
                    if(JRLog.isTrace(5))
                    {
                        long currentTime = System.currentTimeMillis();
                        JRLog.trace(5, (new StringBuffer()).append(name()).append(" new streamEngine()!!! at:").append(new Timestamp(currentTime)).append(", streamEngine is: ").append(streamEngine).toString());
                    }
                    streamEngine.setThreadPriority(threadPriority);
                    if(JRLog.isTrace(5))
                        JRLog.trace(5, (new StringBuffer()).append(name()).append("\tJReportEngine set thread priority to streamEngine: ").append(threadPriority).toString());
                    streamEngine.setListeners(listeners);
                    // Runs preparation and then grouping, inline or on a new thread, while still
                    // holding lock.
                    runReport(true);
                    if(JRLog.isTrace(4))
                    {
                        long currentTime = System.currentTimeMillis();
                        Object args[] = {
                            name(), (new Long(currentTime - startRun)).toString()
                        };
                        JRLog.trace(4, 5225006, args);
                    }
                } else
                if(JRLog.isError(2))
                    JRLog.error(2, new JRStopEngineException());
            }
            return;
        }
        catch(Throwable e)
        {
            setErrorFlag();
            if(JRLog.isError(1))
                JRLog.error(1, e);
            if(listeners != null)
            {
                int size = listeners.size();
                for(int i = 0; i < size; i++)
                    ((EngineErrorListener)listeners.elementAt(i)).noteError(Thread.currentThread(), e, 1, "Failed to run report!");

            }
        }
    }
    
    public void setRestart(boolean bRestart) {
		this.bRestart = bRestart;
	}
	
	public boolean isRestart() {
		return bRestart;
	}

    public Communicator getCommunicator()
    {
        return communicator;
    }

    public void restart(DbBuffer buffer, Group group, JetRptReportPanel panel)
    {
    }

    public void restart(DbBuffer buffer, int mode)
    {
    }

    /**
     * Prepares and launches one run. Order: stop check, token start, reset of record and thread,
     * system variables, per-run reset for this engine and every sub engine, parameter refresh from
     * link or detail data, sub link processor, container preparation, cube accessor setup, token
     * report, then run inline or on a new thread. A stop between phases is logged and returns. Any
     * failure sets the error flag, puts the template at level 4, stops the engine, reports the
     * fault to a main engine's communicator and tells every listener.
     */
    protected void runReport(boolean restart)
    {
        try
        {
            long t1 = 0L;
            if(JRLog.isTrace(5))
            {
                t1 = System.currentTimeMillis();
                JRLog.trace(5, (new StringBuffer()).append(name()).append(" runReport In JReportEngine!!! Begin at:").append(new Timestamp(t1)).toString());
            }
            if(isStopping())
            {
                if(JRLog.isError(2))
                    JRLog.error(2, new JRStopEngineException());
                return;
            }
            long timeElapsed = 0L;
            // CPU token accounting around the preparation phase
            if(!__sys__MODIFIEDDATE)
            {
                // CPU token accounting happens only when __sys__MODIFIEDDATE is false, and it defaults to
                // true. __sys__MODIFIEDTIME is 1 while preparation holds the token and -1 once the elapsed
                // time has been reported.
                cpuToken.checkToken(this, 0L, true);
                __sys__MODIFIEDTIME = 1;
                __sys__USERNAME = System.currentTimeMillis();
            }
            // Cleared so no record or thread from an earlier run is used by this one.
            currentRecord = null;
            groupEngine = null;
            JetRptSystemVariable sysInfo = getSystemVariable();
            sysInfo.setUserName(getUserName());
            sysInfo.setModifiedDate(getModifiedDate());
            if(!(this instanceof JSubReportEngine))
            {
                // Data source info is rebuilt each run, and the sub engines are given this very
                // table, so they reuse the formula classes the main engine's prepareRun has just
                // loaded.
                runtimeDataSourceInfo.clear();
                prepareRun();
                JSubReportEngine aSubReportEngine[] = rptViewCenter.getAllSubReportEngine();
                int subReCount = aSubReportEngine != null ? aSubReportEngine.length : 0;
                for(int k = 0; k < subReCount; k++)
                {
                    if(aSubReportEngine[k] == null)
                        continue;
                    aSubReportEngine[k].setRuntimeDataSourceInfo(runtimeDataSourceInfo);
                    aSubReportEngine[k].prepareRun();
                    // Sub engines take on this run's restart flag: false after start, true after
                    // restart.
                    aSubReportEngine[k].setRestart(bRestart);
                }

            }
            // Link or detail values must reach the parameter descriptors before the sub link
            // processor is built from them and before prepareContainer computes filters.
            refreshParamValuesUsingRptFilter();
            subLinkProcessor = new SubLinkProcessor(getParameters());
            if(isStopping())
            {
                if(JRLog.isError(2))
                    JRLog.error(2, new JRStopEngineException());
                return;
            }
            // Every container is prepared with isChildren false, so descendants are not visited a
            // second time through recursion.
            String containers[] = rptViewCenter.getAllDataContainerNames();
            for(int j = 0; j < containers.length; j++)
                prepareContainer(containers[j], false);

            // A sub engine submits its cube accessor before initialising it again.
            if(cursorAccessor != null)
            {
                if(this instanceof JSubReportEngine)
                    cursorAccessor.submit();
                cursorAccessor.init();
            }
            // Reports the preparation time to the token; for example, an interval started at 20000
            // and ended at 20350 passes 350.
            if(!__sys__MODIFIEDDATE)
            {
                timeElapsed = System.currentTimeMillis() - __sys__USERNAME;
                cpuToken.checkToken(this, timeElapsed, false);
                __sys__MODIFIEDTIME = -1;
            }
            if(isStopping())
            {
                if(JRLog.isError(2))
                    JRLog.error(2, new JRStopEngineException());
                return;
            }
            // In single-thread mode the whole grouping phase runs on the caller's thread, and
            // start returns only after it.
            if(singleThread)
            {
                run();
            } else
            {
                // The thread is named after the caller with " databuffer" appended; a priority
                // failure is logged and the thread starts anyway.
                groupEngine = new Thread(this, (new StringBuffer()).append(Thread.currentThread().getName()).append(" ").append("databuffer").toString());
                try
                {
                    groupEngine.setPriority(threadPriority);
                }
                catch(Throwable t)
                {
                    if(JRLog.isError(3))
                        JRLog.error(3, t);
                }
                if(JRLog.isTrace(5))
                    JRLog.trace(5, (new StringBuffer()).append(name()).append("\tJReportEngine set thread priority to self thread: ").append(threadPriority).toString());
                // Remembered in threadGroup so getAllThreads can report it.
                groupEngine.start();
                if(threadGroup == null)
                    threadGroup = new ArrayList();
                threadGroup.add(groupEngine);
            }
        }
        catch(Throwable t)
        {
            setErrorFlag();
            if(JRLog.isError(1))
                JRLog.error(1, t);
            try
            {
                // Level 4 is set on the template on failure; a UserException from that call is
                // only logged.
                rptReport.setLevel(4);
            }
            catch(UserException e)
            {
                if(JRLog.isError(2))
                    JRLog.error(2, e);
            }
            stop();
            // Only a main engine reports the fault to the communicator.
            if(!(this instanceof JSubReportEngine))
                ((JCommunicator)getCommunicator()).fault(t);
            if(listeners != null)
            {
                int size = listeners.size();
                for(int i = 0; i < size; i++)
                    ((EngineErrorListener)listeners.elementAt(i)).noteError(Thread.currentThread(), t, 1, "Failed to run report!");

            }
        }
    }

    public void stopGroupQueryByRawDataQueryID(int rawQID)
    {
    }

    public void prepareGroupQuery(JetRptDataContainer container)
        throws JRScheduleException
    {
    }

    /**
     * Computes a container's per-run state: its Java formula, whether a group query is needed,
     * whether group parameters allow caching, whether the result can be shared, and its
     * record-level filter, which is the container filter ANDed with the drill and report filters.
     * Cube-able containers skip the filters and only make sure a CubeCursorAccessor exists. A null
     * name, an unknown name or a name without ContainerInfo does nothing, and with isChildren set
     * the descendants are prepared too.
     */
    private void prepareContainer(String containerName, boolean isChildren)
        throws JRScheduleException
    {
        if(containerName == null)
            return;
        if(rptViewCenter.containDataContainer(containerName))
        {
            ContainerInfo containerInfo = rptViewCenter.getContainerInfo(containerName);
            if(containerInfo != null)
            {
                JetRptDataContainer container = containerInfo.getContainer();
                JavaFormula jf = null;
                // A sub engine keeps the container's Java formula only when the container was last
                // prepared for the same sub report instance; otherwise it records the new instance
                // name and builds a fresh formula.
                if(this instanceof JSubReportEngine)
                {
                    String oldSubLinkKey = containerInfo.getStrSubLinkKey();
                    JSubReportEngine subReport = (JSubReportEngine)this;
                    JetRptSubReport rptSubReport = subReport.getRptSubReport();
                    String instName = "";
                    if(rptSubReport != null)
                        instName = rptSubReport.getInstName();
                    if(instName.equals(oldSubLinkKey))
                        jf = containerInfo.getJavaFormula();
                    else
                        containerInfo.setStrSubLinkKey(instName);
                } else
                {
                    jf = containerInfo.getJavaFormula();
                }
                String dataSourceName = containerInfo.getDataSourceName();
                // Needs prepareRun to have stored a RuntimeDataSourceInfo under this data source
                // name. Scope 0 is the data source's shared global scope, so containers on the
                // same data source see the same globals; scope 1 is new for each container.
                if(jf == null && dataSourceName != null)
                {
                    RuntimeDataSourceInfo rdsi = (RuntimeDataSourceInfo)runtimeDataSourceInfo.get(dataSourceName);
                    jf = buildJavaFormula(rdsi.getJavaFormulaClass());
                    jf.setScope(0, rdsi.getIGlobalVariableScope());
                    jf.setScope(1, new IGlobalVariableScopeImpl());
                    containerInfo.setJavaFormula(jf);
                }
                IExpression recordLevelFilter = null;
                boolean bGetQuery = false;
                String emptyStr = null;
                JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(container);
                if(dataSet != null)
                {
                    // A query is considered only for a container with a data set and at least one
                    // mapping field. It is needed when the parse engine found database fields, or
                    // else when some formula is not in the page-level list. Example: mapping
                    // fields backed only by formulas that all appear in the page-level list need
                    // no query.
                    if(containerInfo.mappingFlds != null && containerInfo.mappingFlds.size() > 0)
                    {
                        Hashtable htDbFields = containerInfo.parseEngine.getHtDbFields();
                        bGetQuery = htDbFields != null && htDbFields.size() > 0;
                        if(!bGetQuery)
                        {
                            HashVector tmpContainer = null;
                            if(containerInfo.parseEngine.getFormulaContainer() != null)
                                tmpContainer = containerInfo.parseEngine.getFormulaContainer().getFormulas();
                            if(tmpContainer != null)
                            {
                                int formsCount = tmpContainer.size();
                                Vector vec = null;
                                FormulaQueue formulaQueue = getFormulaQueue(container);
                                if(formulaQueue != null)
                                    vec = formulaQueue.getPageLevelFormulaNames();
                                for(int j = 0; j < formsCount; j++)
                                {
                                    JetRptFormula jrf = (JetRptFormula)tmpContainer.get(tmpContainer.elementAt(j));
                                    if(vec != null && vec.contains(jrf.getName()))
                                        continue;
                                    bGetQuery = true;
                                    break;
                                }

                            }
                        }
                        // A non-HDS data set also needs a shared raw data query; without one no
                        // group query is built for the container.
                        if(bGetQuery && !(dataSet instanceof JetRptHDSDataSet))
                            if(getShareRawDataQuery(container) != null)
                            {
                                bGetQuery = true;
                            } else
                            {
                                emptyStr = "The share raw data query is null. ";
                                bGetQuery = false;
                            }
                    }
                } else
                {
                    emptyStr = "The dataSet is null. ";
                }
                if(JRLog.isTrace(5) && !bGetQuery)
                {
                    if(emptyStr == null)
                        emptyStr = "There is no mappingFlds in the dataContainer, or only pageLeverFormular/parameters in the component.";
                    JRLog.trace(5, (new StringBuffer()).append(name()).append(", ******* Need not build query for dataContainer [").append(containerName).append("], because : ").append(emptyStr).toString());
                }
                containerInfo.setGetQuery(bGetQuery);
                boolean cacheGroupP = true;
                // Group results are cacheable unless a group parameter, upper-cased, is also used
                // by the report or sub link filter. Example: group params ["region"] with filter
                // names ["REGION"] give false; with filter names ["YEAR"] it stays true.
                Vector paramNames = collectParamNames(containerInfo);
                if(paramNames != null && paramNames.size() > 0)
                {
                    Vector groupParams = containerInfo.getGroupParams();
                    if(groupParams != null)
                    {
                        int size = groupParams.size();
                        for(int i = 0; i < size; i++)
                        {
                            if(!paramNames.contains(((String)groupParams.elementAt(i)).toUpperCase()))
                                continue;
                            cacheGroupP = false;
                            break;
                        }

                    }
                }
                containerInfo.setCacheGroupP(cacheGroupP);
                // Whether the container's result can be shared is decided separately by
                // canBeShared.
                containerInfo.setCache(canBeShared(container));
                if(JRLog.isTrace(5))
                    JRLog.trace(5, (new StringBuffer()).append(name()).append(", runtimeInfo for dataContainer [").append(containerName).append("] : bGetQuery = ").append(bGetQuery).append(", canBeCache = ").append(containerInfo.isCache()).append(", cacheGroupP = ").append(containerInfo.isCacheGroupP()).append(", isCubeAble = ").append(containerInfo.isCubeAble()).toString());
                boolean cubeAble = containerInfo.isCubeAble();
                boolean isHDS = containerInfo.dataSetType == ContainerInfo.DATASET_HDS;
                // Filters are built only for containers that are neither cube-able nor HDS.
                if(!cubeAble)
                {
                    if(!isHDS)
                        try
                        {
                            JetRptDataContainer parentContainer = null;
                            ContainerInfo pCinfo = null;
                            // The parent's ContainerInfo is passed only for a data-inheriting
                            // container with a parent, so the filters stored on the parent are
                            // ANDed into this container's filters of the same type.
                            if(container.dataInherit.get())
                            {
                                parentContainer = containerInfo.getParentContainer();
                                if(parentContainer != null)
                                    pCinfo = getContainerInfo(parentContainer.getInstName());
                            }
                            int key = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION;
                            recordLevelFilter = getIExpressionInFilter(container, key, pCinfo);
                            containerInfo.setFilterInfo(key, recordLevelFilter);
                            if(JRLog.isTrace(5))
                                JRLog.trace(5, (new StringBuffer()).append(name()).append(", Get record lever filter(TYPE_CONTAINER_FILTER_IEXPRESSION) for dataContainer [").append(containerName).append("] : ").append(recordLevelFilter).toString());
                            key = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL;
                            IExpression drillFilter = getIExpressionInFilter(container, key, pCinfo);
                            containerInfo.setFilterInfo(key, drillFilter);
                            if(JRLog.isTrace(5))
                                JRLog.trace(5, (new StringBuffer()).append(name()).append(", Get record lever filter(TYPE_CONTAINER_FILTER_DRILL) for dataContainer [").append(containerName).append("] : ").append(drillFilter).toString());
                            // Each filter type is stored on its own before being ANDed in, so a
                            // child reading this container's stored filters gets the matching type
                            // only.
                            recordLevelFilter = ReportTools.getAndExpression(recordLevelFilter, (IBooleanExpression)drillFilter);
                            key = RptFilterInfoContainer.TYPE_REPORT_FILTER;
                            IExpression reportFilter = getIExpressionInFilter(container, key, pCinfo);
                            containerInfo.setFilterInfo(key, reportFilter);
                            if(JRLog.isTrace(5))
                                JRLog.trace(5, (new StringBuffer()).append(name()).append(", Get record lever filter(TYPE_REPORT_FILTER) for dataContainer [").append(containerName).append("] : ").append(reportFilter).toString());
                            recordLevelFilter = ReportTools.getAndExpression(recordLevelFilter, (IBooleanExpression)reportFilter);
                            containerInfo.setRecordLevelFilter(recordLevelFilter);
                        }
                        catch(ConditionException e)
                        {
                            // A malformed condition is reported as a schedule exception naming the
                            // container.
                            throw new JRScheduleException(225002, new String[] {
                                (new StringBuffer()).append(" DataContainer [").append(containerName).append("]").toString()
                            }, e);
                        }
                } else
                if(cursorAccessor == null)
                    cursorAccessor = new CubeCursorAccessor(this);
            }
        }
        // Descendants are prepared with isChildren false, so the names getDescendant returns are
        // not expanded again.
        if(isChildren)
        {
            String childrenContainers[] = rptViewCenter.getDescendant(containerName);
            for(int i = 0; i < childrenContainers.length; i++)
                prepareContainer(childrenContainers[i], false);

        }
    }

    /**
     * Prepares every data container for a run, as init does: their per-run state is reset, then
     * each gets its formulas.
     */
    private void initContainers() throws JRScheduleException
    {
        prepareRun();
        String containers[] = rptViewCenter.getAllDataContainerNames();
        for(int j = 0; j < containers.length; j++)
            prepareContainer(containers[j], false);
    }

    /**
     * Resets every container's per-run state: Java formula, sub link key, peak buffer sizes, raw
     * query ids, and current and parent query ids. It loads one Java formula per data source not
     * yet in runtimeDataSourceInfo, keeping only its class and a shared global variable scope. It
     * then makes sure a GTAccessor exists, closes all groups outside DHTML, initialises the
     * accessor, and copies the parameters unless this is a link engine outside DHTML.
     */
    protected void prepareRun()
        throws JRScheduleException
    {
        if(JRLog.isTrace(5))
            JRLog.trace(5, (new StringBuffer()).append(name()).append("prepareRun() begin at:").append(new Timestamp(System.currentTimeMillis())).toString());
        String containers[] = rptViewCenter.getAllDataContainerNames();
        for(int i = 0; i < containers.length; i++)
        {
            String containerName = containers[i];
            ContainerInfo containerInfo = rptViewCenter.getContainerInfo(containerName);
            containerInfo.setJavaFormula(null);
            containerInfo.setStrSubLinkKey(null);
            // -1 marks that no peak has been recorded; getEngineDataBufferInfo adds a peak only
            // when it is not -1.
            containerInfo.setMaxGSize(-1);
            containerInfo.setMaxRSize(-1);
            IntVector stmt_srcids = containerInfo.getRptSetRQueryIds();
            if(stmt_srcids != null)
            {
                stmt_srcids.removeAllElements();
                containerInfo.setRptSetQueryIds(null);
            }
            containerInfo.setCurrQid(-1);
            containerInfo.setCurrPQId(-1);
            String dsName = containerInfo.getDataSourceName();
            // The table is not cleared here, so a sub engine sharing the main engine's table skips
            // data sources already loaded.
            if(dsName != null && !runtimeDataSourceInfo.containsKey(dsName))
            {
                JavaFormula jf = loadJavaFormula(dsName);
                Class jfClass = jf.getClass();
                RuntimeDataSourceInfo rdsi = new RuntimeDataSourceInfo(dsName);
                rdsi.setIGlobalVariableScope(new IGlobalVariableScopeImpl());
                rdsi.setJavaFormulaClass(jfClass);
                runtimeDataSourceInfo.put(dsName, rdsi);
            }
        }

        if(gtAccessor == null)
            gtAccessor = new GTAccessor(this);
        if(!isDHTML())
            closeAllGroups();
        gtAccessor.init();
        // A link engine outside DHTML makes no copy here, so getParameters keeps returning the set
        // engine's buffer unless an earlier call already made a copy.
        if(getType() != JRptSetEngine.ENGINE_TYPE_LINK || isDHTML())
            copyParamsForSubLink();
    }

    /**
     * Returns the upper-cased names, used by the container's report and sub link filters, that are
     * known parameters; the result has no duplicates, is never null, and leaves unknown names out.
     */
    private Vector collectParamNames(ContainerInfo containerInfo)
    {
        Vector vector = new Vector();
        String fPara_F[] = containerInfo.getMappingNameInFilter(RptFilterInfoContainer.TYPE_REPORT_FILTER);
        String sublink_F[] = containerInfo.getMappingNameInFilter(RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK);
        Hashtable params = getParameters();
        if(fPara_F != null)
        {
            for(int i = 0; i < fPara_F.length; i++)
            {
                String gpName = fPara_F[i].toUpperCase();
                if(params.containsKey(gpName) && !vector.contains(gpName))
                    vector.addElement(gpName);
            }

        }
        if(sublink_F != null)
        {
            for(int i = 0; i < sublink_F.length; i++)
            {
                String gpName = sublink_F[i].toUpperCase();
                if(params.containsKey(gpName) && !vector.contains(gpName))
                    vector.addElement(gpName);
            }

            return vector;
        } else
        {
            return vector;
        }
    }

    /**
     * Empty string rather than null when there is no report set engine or report set.
     */
    public String getRptSetInstName()
    {
        String retStr = "";
        JRptSetEngine rptSetEngine = getRptSetEngine();
        if(rptSetEngine != null)
        {
            JetRptReportSet rptSet = rptSetEngine.getReportSet();
            if(rptSet != null)
                retStr = rptSet.getInstName();
        }
        return retStr;
    }

    /**
     * Null when there is no report set center.
     */
    public String getRptSetName()
    {
        ReportSetCenter rptSetCenter = getReportSetCenter();
        if(rptSetCenter != null)
            return rptSetCenter.getRptSetName();
        else
            return null;
    }

    public String getRptName()
    {
        ReportCenter reportCenter = getReportCenter();
        if(reportCenter != null)
            return reportCenter.getRptName();
        else
            return null;
    }

    public String getRptViewName()
    {
        ReportViewCenter viewCenter = getReportViewCenter();
        if(viewCenter != null)
            return viewCenter.getViewName();
        else
            return null;
    }

    /**
     * Reruns on the existing communicator with a new stream engine. Unlike start, it sets
     * bRestart, keeps runSuccess as it is, and needs communicator to be non-null from an earlier
     * start. Failures set the error flag and reach the listeners, as in start.
     */
    public void restart()
    {
        try
        {
            synchronized(lock)
            {
                long t1 = 0L;
                if(JRLog.isTrace(4))
                {
                    t1 = System.currentTimeMillis();
                    JRLog.trace(4, (new StringBuffer()).append(name()).append(" restart In JReportEngine!!! Begin at:").append(new Timestamp(t1)).toString());
                }
                if(!canUsed)
                {
                    return;
                }
                if(isStopping())
                {
                    if(JRLog.isError(2))
                        JRLog.error(2, new JRStopEngineException());
                    return;
                }
                // Set before runReport, so it is passed on to every sub engine.
                bRestart = true;
                if(!(this instanceof JSubReportEngine))
                    endFlag = false;
                // Stays null for every type but detail, so setCommunicatorInfo then passes null
                // report communicators.
                Vector oldCommunicator = null;
                // For type 2 the old communicator's report communicators are saved before clearing
                // so setCommunicatorInfo can bring them back. The order clear, restore, prepare must
                // be kept.
                if(communicator != null && getType() == JRptSetEngine.ENGINE_TYPE_DETAIL)
                    oldCommunicator = communicator.reportCommunicators;
                if(JRLog.isTrace(5))
                {
                    long t3 = System.currentTimeMillis();
                    JRLog.trace(5, (new StringBuffer()).append(name()).append(" call communicator.clearForReusing()!!! Begin at:").append(new Timestamp(t3)).append(", communicator is: ").append(communicator).toString());
                }
                communicator.clearForReusing();
                setCommunicatorInfo(oldCommunicator);
                communicator.prepareForReusing();
                JReportEngineListener streamListener = new JReportEngineListener(this);
                streamEngine = new StreamEngine(communicator, this, streamListener);
                if(JRLog.isTrace(5))
                {
                    long t3 = System.currentTimeMillis();
                    JRLog.trace(5, (new StringBuffer()).append(name()).append(" new streamEngine()!!! at:").append(new Timestamp(t3)).append(", streamEngine is: ").append(streamEngine).toString());
                }
                streamEngine.setThreadPriority(threadPriority);
                if(JRLog.isTrace(5))
                    JRLog.trace(5, (new StringBuffer()).append(name()).append("\tJReportEngine set thread priority to streamEngine: ").append(threadPriority).toString());
                streamEngine.setListeners(listeners);
                runReport(true);
                if(JRLog.isTrace(4))
                {
                    long t4 = System.currentTimeMillis();
                    String name = name();
                    long timeElapsed = t4 - t1;
                    JRLog.trace(4, (new StringBuffer()).append(name).append(", restart [ELAPSED]: ").append((new Long(timeElapsed)).toString()).append(" ms").toString());
                }
            }
        }
        catch(Throwable t)
        {
            setErrorFlag();
            if(JRLog.isError(1))
                JRLog.error(1, t);
            if(listeners != null)
            {
                int size = listeners.size();
                for(int i = 0; i < size; i++)
                    ((EngineErrorListener)listeners.elementAt(i)).noteError(Thread.currentThread(), t, 1, "Failed to run report!");

            }
        }
        return;
    }

    /**
     * Replaces the template reference directly, without the object remapping updateRptTemplate
     * performs, then delegates with mode 16.
     */
    public void restart(DbBuffer databuffer, JetRptReportPanel report)
    {
        rptReport = (JetRptReport)report;
        restart(databuffer, 16);
    }
	
	public int getNewSeriaNo()
	{
		return getReportSetCenter().getSerialNo();
	}

    /**
     * Prepares containers without running. It resets per-run state and builds formulas and filters
     * for all containers, then activates the report body and its descendants, which parses their
     * mapping fields and builds formula queues. A JRScheduleException is logged and reported to
     * listeners, and bInitRun is set either way.
     */
    public void initRun() 
    {
		synchronized (lock) 
		{
			if (!canUsed) 
			{
				return; 
			}
			long start_time = 0;
			if (JRLog.isTrace(4)) {
				start_time = System.currentTimeMillis();
			}
			
			// acquire the CPU token before preparing the containers
			if(!__sys__MODIFIEDDATE){
				// The first checkToken reports the time since the last interval start, such as
				// construction.
				long elapsed = System.currentTimeMillis()-__sys__USERNAME;
				cpuToken.checkToken(this,elapsed,true);
				__sys__MODIFIEDTIME=1;
				__sys__USERNAME = System.currentTimeMillis();
			}

			try { 
				initContainers();
				activateContainer(rptReport.getRptBody().getInstName(),true);
			 
				if(!__sys__MODIFIEDDATE){
					long elapsed = System.currentTimeMillis()-__sys__USERNAME;
					cpuToken.checkToken(this,elapsed,false);
					__sys__MODIFIEDTIME=-1;
				}
            } catch (JRScheduleException ex) {
				if (JRLog.isError(1))
				{
					JRLog.error(1, ex);
				}
				if (listeners != null)
				{
					int n = listeners.size();
					for (int i = 0; i < n; i++)
					{
						((EngineErrorListener) listeners.elementAt(i)).noteError(Thread.currentThread(), ex, 1, "Failed to call initRun!");
					}
				}
			}
			if (JRLog.isTrace(4)) 
			{
				long end_time = System.currentTimeMillis();
				String name = name();
				Long diff = new Long(end_time - start_time);
				JRLog.trace(4, 5225005, new Object[] { name, diff.toString() });
			}
			bInitRun = true;
		}
    }
	/**
	 * Binds the given container object into its ContainerInfo first, so later lookups use this
	 * instance, then activates it and its descendants; names the view center does not hold are
	 * ignored.
	 */
	public void prepareRawDataQueryInfo(JetRptDataContainer container)
			throws JRScheduleException {
		String instname = container.getInstName();

		if (rptViewCenter.containDataContainer(instname)) {
			ContainerInfo conInfo = rptViewCenter.getContainerInfo(instname);
			if (conInfo != null) {
				conInfo.container = container;
			}

			activateContainer(container.getInstName(), true);
		}
	}

	// prepares the container and, when recursion is set, its direct descendants
	private void activateContainer(String containerinstName,boolean recursion) throws JRScheduleException{
		if(containerinstName==null){
			return ;
		}
		
		if (rptViewCenter.containDataContainer(containerinstName)){
			ContainerInfo conInfo = rptViewCenter.getContainerInfo(containerinstName);
		
			if (conInfo != null) {
				prepareContainerInfo(conInfo);
			}
		}
		if(recursion){
			String[] direDescendant = rptViewCenter.getDescendant(containerinstName);
			for(int i=0;i<direDescendant.length;i++){
				activateContainer(direDescendant[i],false);
			}	
		}
	}
	
	/**
	 * Parses the container's mapping fields against the current parameters and records the
	 * results: parameters found by parsing, the database fields used, and the formula queue. A
	 * container with no mapping fields or no parse engine only gets bFirstRun set and the trace.
	 */
	private void prepareContainerInfo(ContainerInfo conInfo) throws JRScheduleException {
		
		JetRptDataContainer con = conInfo.container;
		
		Hashtable fields = null;
		HashVector frmls = null;
		Hashtable parms = null;
		FormulaQueue fq = null;
		conInfo.bFirstRun = true;
		Exception ex = null;

		JRLog.indent("PrepareRawDataQueryInfo");
		if ((conInfo.mappingFlds.size() > 0 || conInfo.addMappingFlds.size() > 0) && conInfo.parseEngine != null) {
			Hashtable fl_params = getParameters();
			try {
				conInfo.parseEngine.prepareStart(fl_params);
			} catch (ParameterNotResolved e) {
				ex = e;
			} catch (CannotFindFrmlRefFld e) {
				ex = e;
			} catch (FormulaHasGrammarError e) {
				ex = e;
			} catch (CannotFindEntity e) {
				ex = e;
			} finally
			{
				if (ex != null) {
					// Thrown from the finally block, so each of the four parse failures surfaces
					// as one schedule exception naming the container.
					throw new JRScheduleException(225015, new Object[] { con.getInstName() }, ex);
				}
			}
			Hashtable para = conInfo.parseEngine.getParamsBuff();
			Enumeration e = para.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// New parameters are added under upper-case names and never replace an existing
				// entry.
				if (!fl_params.containsKey(key.toUpperCase())) {
					fl_params.put(key.toUpperCase(), para.get(key));
				}
			}

			MappingFieldContainer mapCon = rptViewCenter
					.getMappingFieldContainer(con.getInstName());
			// Created and registered on first use, so later passes for the same container reuse
			// it.
			if (mapCon == null) {
				mapCon = new MappingFieldContainer();
				rptViewCenter.setMappingFieldContainer(con.getInstName(),
						mapCon);
			}

			fields = conInfo.parseEngine.getHtDbFields();
			String fldName = null;
			Enumeration fieldKeys = fields.keys();
			while (fieldKeys.hasMoreElements()) {
				fldName = (String) fieldKeys.nextElement();
				// Database field names are stored upper-cased.
				mapCon.addDbField(fldName.toUpperCase());
			}

			fq = buildFormulaQueue(conInfo, conInfo.parseEngine.getFormulaContainer());
			mapCon.setFormulaQueue(fq);
			if (conInfo.parseEngine.getFormulaContainer() != null) {
				frmls = conInfo.parseEngine.getFormulaContainer().getFormulas();
			}
			parms = conInfo.parseEngine.paramsBuff;
		}
		if (JRLog.isTrace(5)) {
			long start_time = System.currentTimeMillis();
			String name = name();
			Hashtable hashFrmls = null;
			if (frmls != null) {
				hashFrmls = new Hashtable();
				for (int i = 0; i < frmls.size(); i++) {
					Object key = frmls.elementAt(i);
					hashFrmls.put(key, frmls.get(key));
				}
			}

			JRLog.trace(5, 5225017, new Object[] { name, con.getInstName() });
			JRLog.trace(5, "\t\thtDbFields = " + fields);
			JRLog.trace(5, "\t\tparamsBuff = " + parms);
			JRLog.trace(5, "\t\tfrmlsBuff = " + hashFrmls);
			if (fq != null) {
				ContainerInfo.printFormulaQueue(fq);
			}
		}
		JRLog.deIndent("PrepareRawDataQueryInfo");
	}
	
	/**
	 * Hands the container's field-to-branch and formula-without-section tables to the formula
	 * container, checks the formula graph with "REPORT" as the reference list, and returns the
	 * resulting queue. Returns null when there are no formulas; a UserException from the check
	 * becomes a schedule exception naming the container.
	 */
	private FormulaQueue buildFormulaQueue(ContainerInfo conInfo,RptFormulaContainer formulaContainer) throws JRScheduleException{
		
		FormulaQueue fq = null;
		Vector vecRef = new Vector();
		vecRef.addElement("REPORT");
		HashVector frmls = null;
		Hashtable branchToGroupIdx = new Hashtable();
		if(formulaContainer !=null){
	 		frmls = formulaContainer.getFormulas();
		}
		if (frmls != null) {
			Hashtable fldToBranch = conInfo.getFldToBranch();
			if (fldToBranch != null) {
				formulaContainer.setFldToBranch(fldToBranch);
			}
			if (branchToGroupIdx.size() > 0) {
				formulaContainer.setBranchToGroupIdx(branchToGroupIdx);
			}
			Hashtable fmlWithoutSec = conInfo.getFmlWithoutSec();
			if (fmlWithoutSec != null) {
				formulaContainer.setFmlWithoutSec(fmlWithoutSec);
			}
			try {
	 			formulaContainer.checkDAG1(null,conInfo.getFormulaToSection(), vecRef, getParameters());	
            } catch (UserException ex) {
                throw new JRScheduleException (225021,new String[] {conInfo.getContainer().getInstName()},ex);
            }
			fq = formulaContainer.getFormulaQueue();
		}
		return fq;
	}
	
	// delegates to getGroup
	public synchronized Group fetch(JetRptDataContainer container,
			boolean useGroupTree, JSubLinkContainer conJSubLink,
			boolean setGroupIntoCommunicatorForDHTMl, boolean sameToBuffer)
			throws JRScheduleException, JRStopEngineException {
		return getGroup(container, useGroupTree, conJSubLink, setGroupIntoCommunicatorForDHTMl, sameToBuffer);
	}
	
	/**
	 * Finds the group of the container's tree that lines up with the parent engine's current
	 * position. Containers with container or browse filters are matched by group values, others by
	 * group numbers. When the tree is not available yet, its buffers are handed to the
	 * communicator and null is returned.
	 */
	public synchronized Group getGroup(JetRptDataContainer container,boolean useGroupTree, JSubLinkContainer conJSubLink,
			boolean setGroupIntoCommunicatorForDHTMl, boolean sameToBuffer) throws JRScheduleException, JRStopEngineException {
		
		long start_time = System.currentTimeMillis();
		Group group = null;
		boolean onlyUseTag=hasFilterInfo(container)||hasFilterInfoForAction(container);
		group = obtainGroupTree(container, conJSubLink,useGroupTree, onlyUseTag);
		if (!group.isAvail()) 
		{
			// The caller's sameToBuffer is replaced by the value the group model reports.
			sameToBuffer = group.getGroupModel().isSameToBuffer();
			communicator.setDbBuffer(group.getDbBuffer(), sameToBuffer, group.getParaDbBuffer(), container, 0);
			return null;
		}
		if (onlyUseTag) 
		{
			group = findGroupByValues(container, group);
		} else
		{
			group = findGroupByNumbers(container, group);
		}
		// With setGroupIntoCommunicatorForDHTMl set, the found group's buffers also go to the
		// communicator; a null result skips this.
		if (group != null && setGroupIntoCommunicatorForDHTMl) 
		{
			sameToBuffer = group.getGroupModel().isSameToBuffer();
			communicator.setDbBuffer(group.getDbBuffer(), sameToBuffer, group.getParaDbBuffer(), container, 0);
		}
		long end_time = System.currentTimeMillis();
		JRLog.trace(4, 4300007, new Object[] { container,	new Long(end_time - start_time) });
		return group;
    }
	
	// reuses the cached result when the parent query is unchanged, else builds the group tree
	private Group obtainGroupTree(JetRptDataContainer container,JSubLinkContainer conJSubLink,boolean useGroupTree,boolean onlyUseTag) throws JRStopEngineException, JRScheduleException{
		// Reuse needs a non-DHTML, data-inheriting, unfiltered container with a current query, and
		// a cached ContainerInfo whose recorded parent query id equals the current one, which must
		// not be -1. Example: recorded 12 and current 12 reuses the current query's result;
		// recorded 12 and current 15 frees the cached resources, builds a new tree and records 15.
		Group group = null;
		int currPQId = getParentQueryId(container);
		int currQId = -1;
		try {
			// A failure to get the current query id is treated as no query, -1.
			currQId = getQueryId(container);
		} catch (JRScheduleException e) {
		}
		if (!isDHTML()&&container.dataInherit.get()&&!onlyUseTag&&currQId!=-1){
			ContainerInfo ci = rptViewCenter.getContainerInfo(container.getInstName());
			if (ci != null) {
				if (ci.isCache() && ci.getCurrPQId() == currPQId&&currPQId!=-1) {
					try {
						group = dataEngine.getResult(currQId);
					} catch (DSException e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, e);
						}
					}
				} else if (ci.isCache()) {
					freeGroupResource(container, currQId);
				}
			}
		}

		if (group==null){
			group = getGroupTree(container, conJSubLink, useGroupTree);
			// The parent query id is recorded even when it is -1; this needs ContainerInfo for the
			// container.
			rptViewCenter.getContainerInfo(container.getInstName()).setCurrPQId(currPQId);
		}
		return group;
	}
	
	// query id of the nearest inheriting parent data container, or -1
	private int getParentQueryId(JetRptDataContainer container)throws JRStopEngineException{
		// Climbs the ancestors while the container inherits data, stopping at the first data
		// container with a query id or at one that does not inherit. Returns -1 when the container
		// does not inherit or nothing is found.
		int lastQId=-1;
		JetRptDataContainer parent = null;
		JetObject jetObj= (JetObject)container.getParent();
		while (container.dataInherit.get()&&jetObj != null) {
			if (jetObj instanceof JetRptDataContainer) {
				parent = (JetRptDataContainer) jetObj;
				try {
					lastQId = getQueryId(parent);
				} catch (JRScheduleException e) {
				}
				if (lastQId != -1 || !parent.dataInherit.get()) {
					break;
				}
			}
			jetObj = (JetObject) jetObj.getParent();
		}
		return lastQId;
	}
	
	/**
	 * Walks up to the nearest section object or new table ancestor that the communicator knows as
	 * a sub stream. It then reads the current group path of that stream's engine and looks the
	 * same branch indexes and group values up in this tree. A non-inheriting container, a
	 * non-inheriting data container met on the way up, no matching ancestor, or a path with no
	 * level below the root all give the whole tree g; a DSException gives null.
	 */
	private Group findGroupByValues(JetRptDataContainer container, Group g) throws JRStopEngineException{
		FormulaQueue fq = getFormulaQueue(container);
		// The whole tree must be ready first for on-demand DHTML outside pipeline mode, or when a
		// formula references summaries; a stop during the wait throws.
		if( (isDhtmlOnDemand()&&! isDhtmlPipeLine()) || (fq!=null&&fq.hasSummaryReferncedFml())){
			g.waitWholeReady();
			if (isStopping()) {
				throw new JRStopEngineException();
			}
		}
		if (!container.dataInherit.get()) {
			return g;
		}
		Group res = g;
		int pidx = -1;
		JetObject parent = (JetObject)container.getParent();
		boolean flagBreak=false;
		while (pidx == -1) {
			// The climb stops only at a section object, a new table or the top. A non-inheriting
			// data container passed on the way is remembered and ends the search after the climb.
			while (true) {
				if ((parent == null) || 
					(parent instanceof JetRptSectionObject) || 
					(parent instanceof JetRptNewTable)) {
					break;
				}else if(parent!=null&&parent instanceof JetRptDataContainer){
					if(!((JetRptDataContainer)parent).dataInherit.get()){
						flagBreak=true;
					}
				}
				parent = (JetObject)parent.getParent();
			}
			if(flagBreak||parent==null){
				break;
			}
			// -1 means this ancestor is not a sub stream of the communicator, so the search
			// resumes above it.
			pidx = communicator.getSubIdx((DSTemplatible)parent);
			if (pidx == -1){
				parent = (JetObject)parent.getParent();
			}
		}
		
		if (pidx != -1) {
			ReportEngine re = communicator.getReportEngine(pidx);
			Group tempG = re.getCurrentGroup();
			ArrayList groupList = new ArrayList();
			while (tempG != null) {
				groupList.add(tempG);
				tempG = tempG.getParent();
			}
			// The root is left out. For a path of current group G3 under G2 under G1 under root R,
			// the list is [G3, G2, G1, R] and size is 3, and the arrays are filled root side first
			// as G1, G2, G3.
			int size = groupList.size() - 1;
			if (size < 1) {
				return g;
			}
			int[] branchIndexes = new int[size];
			DbValue[] values = new DbValue[size];
			for (int i = size - 1; i >= 0; i--) {
				tempG = (Group) groupList.get(i);
				values[size - 1 - i] = tempG.getGroupValue();
				GroupModel gm = tempG.getGroupModel();
				if (gm instanceof ParaGroupModel) {
					// -1 marks a level whose model is not a parallel group model.
					branchIndexes[size - 1 - i] = ((ParaGroupModel) gm).getBranchIdx();
				} else {
					branchIndexes[size - 1 - i] = -1;
				}
			}
			try {
				g.waitWholeReady();
				if (isStopping()) {
					throw new JRStopEngineException();
				}
                return GroupTool.findGroupByGroupValues(branchIndexes, values, g);
            } catch (DSException e) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e);
				}
                return null;
			}
		} else {
			return res;
		}
	}

	/**
	 * Uses the same ancestor search as findGroupByValues, but matches the parent path by branch
	 * index and group number through peek. If the group found has a different value from the
	 * parent's current group, or no value, the value search is used instead. A non-inheriting
	 * container, no matching sub stream, a root-only path or a DSException all leave the whole
	 * tree g.
	 */
	private Group findGroupByNumbers(JetRptDataContainer container,Group g) throws JRStopEngineException{
		FormulaQueue fq = getFormulaQueue(container);
		if( (isDhtmlOnDemand()&&! isDhtmlPipeLine()) || (fq!=null&&fq.hasSummaryReferncedFml())){
			g.waitWholeReady();
			if (isStopping()) {
				throw new JRStopEngineException();
			}
		}
		Group res = g;
		int pidx = -1;
		if (container.dataInherit.get()) {
			boolean flagBreak=false;
			JetObject parent = (JetObject) container.getParent();
			while (pidx == -1) {
				while (true) {
					if ((parent == null)|| (parent instanceof JetRptSectionObject)|| (parent instanceof JetRptNewTable)) {
						break;
					}else if(parent!=null&&parent instanceof JetRptDataContainer){
						if(!((JetRptDataContainer)parent).dataInherit.get()){
							flagBreak=true;
						}
					}
					parent = (JetObject) parent.getParent();
				}
				if(flagBreak||parent==null){
					break;
				}
				pidx = communicator.getSubIdx((DSTemplatible)parent);
				if(pidx==-1){
					parent = (JetObject) parent.getParent();
				}
			}
			if (pidx != -1) {
				ReportEngine re = communicator.getReportEngine(pidx);
				Group tempG = re.getCurrentGroup();
				ArrayList groupList = new ArrayList();
				while (tempG != null) {
					groupList.add(tempG);
					tempG = tempG.getParent();
				}
				int size = groupList.size() - 1;
				if (size > 0) {
					// row 0: branch indexes, row 1: group numbers
					int[][] objIds = new int[2][size];
					DbValue val = null;
					for (int i = size - 1; i >= 0; i--) {
						tempG = (Group) groupList.get(i);
						objIds[1][size - 1 - i] = tempG.groupNumber();
						GroupModel gm = tempG.getGroupModel();
						if (gm instanceof ParaGroupModel) {
							objIds[0][size - 1 - i] = ((ParaGroupModel) gm).getBranchIdx();
						} else {
							objIds[0][size - 1 - i] = -1;
						}

						// i equal to 0 is the parent engine's current group, so val ends up as the
						// deepest level's value, which is used to check the peek result.
						if (i == 0) {
							val = tempG.getGroupValue();
						}
					}
					try {
						g.waitWholeReady();
						if (isStopping()) {
							throw new JRStopEngineException();
						}
						res = g.peek(objIds);
						DbValue curVal = res.getGroupValue();
						// A differing value means the numbered position does not hold the parent's
						// group, so the search falls back to matching values.
						if (val != null
								&& (curVal == null || !val.equals(curVal))) {
							res = findGroupByValues(container, g);
						}
					} catch (DSException e) {
						if (JRLog.isError(2)) {
							JRLog.error(2, e);
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * For a container that can get a group query and inherits data, returns the nearest ancestor
	 * data container, other than a section object, that can get its own group query. The climb
	 * ends with null at the first non-inheriting data container, and a container that does not
	 * inherit also gives null.
	 */
	public JetRptDataContainer getGroupRootContainer(
		JetRptDataContainer container) throws JRScheduleException {
		JetRptDataContainer group_con = null;
		container = checkDataContainer(container);
		if (canGetGroupQuery(container)) {
			if (container.dataInherit.get()){
				JetObject parent = (JetObject) container.getParent();
				while (parent != null) {
					if (parent instanceof JetRptDataContainer
							&& !(parent instanceof JetRptSectionObject)) {
						parent = checkDataContainer((JetRptDataContainer) parent);
						if (canGetGroupQuery((JetRptDataContainer) parent)) {
							group_con = (JetRptDataContainer) parent;
							break;
						}
						if (!((JetRptDataContainer) parent).dataInherit.get()) {
							break;
						}
					}
					parent = (JetObject) parent.getParent();
				}
			}
		}
		return group_con;
	}

	/**
	 * Gives the formula a plain name-to-value table of the current parameters (null when there are
	 * none), the language of the engine's locale or of the default, the modified date and time,
	 * the security context, the report set instance name and the user name. A null formula is left
	 * untouched.
	 */
	protected void prepareJavaFormula(JavaFormula jFormula){
		Hashtable tempParams = null;
		Hashtable jParams = getParameters();
		if (jParams != null && !jParams.isEmpty())
		{
			tempParams = new Hashtable(jParams.size());
			Enumeration paramKeys = jParams.keys();
			Object tempKey = null;
			while (paramKeys.hasMoreElements())
			{
				tempKey = paramKeys.nextElement();
				tempParams.put(tempKey, ((ParamDesc)jParams.get(tempKey)).getValue());
			}
		}
		if (jFormula != null){
			jFormula.LOCAL_LANGUAGE = (locale == null)? Locale.getDefault().getLanguage():locale.getLanguage();
			jFormula.params = tempParams;
			initModifiedDate(jFormula);
			jFormula.securityContext.set(secCxt);
			String userName = getUserName();
			if(jFormula != null){
				jFormula.REPORT_NAME = getRptSetInstName();
                jFormula.__sys__USERNAME.set(userName);
            }
		}
	}
	/**
	 * Fills the existing currentRecord from the group's first record and refreshes it, so
	 * currentRecord must be non-null; the method always returns true.
	 */
	public boolean peekFirstRecord(Group group)
	{
		group.peekFirstRecord(currentRecord);
		currentRecord.refresh(false);
		datasetRecordIndex = currentRecord.getRecordIndex();
		return true;
	}

	public void setCurrentGroup(Group g)
	{
		currentGroup = g;
	}

	public Group getCurrentGroup()
	{
		return currentGroup;
	}
	
	public void setCurrentRecord(JRecord r)
	{
		// r must not be null, because its record index is read at once.
		currentRecord = r;
		datasetRecordIndex = currentRecord.getRecordIndex();
	}

	public int getRecordLength() throws Exception
	{
		return 0;
	}

	public JRecord getCurrentRecord()
	{
		return currentRecord;
	}
	
    /**
     * Concatenates one line per data container: "(DataContainer: name )" followed by its SQL. A
     * container whose SQL cannot be got is logged and shows an empty statement; without a data
     * engine the result is an empty string.
     */
    public String getSqlStatement()throws JRStopEngineException
    {
    	StringBuffer sb = new StringBuffer("");
    	String buff="";
    	if (dataEngine!=null)
    	{
    		JetRptDataContainer dataContainers[]=getAllDataContainerInCenter();
    		for (int i=0;i<dataContainers.length;i++)
    		{
	            String sql = "";
	            try
	            {
	              sql = getSqlStatement(dataContainers[i]);
	            }catch(JRScheduleException ex)
				{
	            	if (JRLog.isError(2))
	            	{
	            		JRLog.error(2, ex);
	            	}
				}
	            buff="(DataContainer: "+dataContainers[i].getInstName()+" )"; 
				sb.append(buff).append(sql).append("\n");            	
            }            
		}                       
        return sb.toString();
    }
    
    public String getSqlStatement(JetRptDataContainer con)throws JRScheduleException, JRStopEngineException
	{
	      // Empty string when there is no data engine or the container cannot get a group query;
	      // any failure is rethrown as a schedule exception labelled "SQL Statement" with the
	      // container name.
	      String sql = "";
          try
          {
	          if ((null!=dataEngine)&&(canGetGroupQuery(con)))
	           {
	              int queryId = getQueryId(con);
	              sql = dataEngine.getSqlStatement(queryId);            	
	           }
          }catch (Exception ex)
          {
             throw new JRScheduleException(225027,new String[]{"SQL Statement",con.getInstName()},ex );
          }
		
		
		return sql;
	}

	public Date getFetchDate(JetRptDataContainer jetRptDataContainer) throws JRScheduleException, JRStopEngineException
	{
		Date date=null;
		try{
			// Returns null when there is no data engine or the container cannot get a group query
			// (a cube's crosstab has none). Any exception inside is wrapped as JRScheduleException
			// 225027, labelled with the field name and the container's instance name.
			if (dataEngine != null && canGetGroupQuery(jetRptDataContainer) && !canGetCubeCursor(jetRptDataContainer)) {
				int gqid = getQueryId(jetRptDataContainer);
				date=dataEngine.getFetchData(gqid).getDate();
			}
		}catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Date",jetRptDataContainer.getInstName()}, e);
		}
		return date;		
	}
	/**
	 * Same rules as getFetchDate, with failures labelled "Fetch Time".
	 */
	public Time getFetchTime(JetRptDataContainer jetRptDataContainer) throws JRScheduleException, JRStopEngineException
	{
		Time time=null;
		try{
			if (dataEngine != null && canGetGroupQuery(jetRptDataContainer) && !canGetCubeCursor(jetRptDataContainer)) {
				int gqid = getQueryId(jetRptDataContainer);
				time=dataEngine.getFetchTime(gqid).getTime();
			}
		}catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Time",jetRptDataContainer.getInstName()}, e);
		}
		return time;		
	}
	/**
	 * Zero when skipped, under the same conditions as getFetchDate; failures are labelled "Total
	 * Records".
	 */
	public int getTotalRecords(JetRptDataContainer jetRptDataContainer) throws JRScheduleException
	{
		int totalRecords = 0;
		try {
			if (dataEngine != null && canGetGroupQuery(jetRptDataContainer) && !canGetCubeCursor(jetRptDataContainer)) {
				int gqid = getQueryId(jetRptDataContainer);
				Integer totalRecodsi = dataEngine.getTotalRecords(gqid);
				totalRecords = totalRecodsi.intValue();
			}
		}
		catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Records",jetRptDataContainer.getInstName()}, e);
		}
		return totalRecords;		
	}	
	
	/**
	 * Same as getTotalRecords but counts fetched records; failures are labelled "Total Fetch
	 * Records".
	 */
	public int getTotalFecthRecords(JetRptDataContainer gt) throws JRScheduleException
	{
		int totalFetchedRecords = 0;
		try {
			if (dataEngine != null && canGetGroupQuery(gt) && !canGetCubeCursor(gt)) {
				int gqid = getQueryId(gt);
				Integer totalRecodsi = dataEngine.getTotalFetchedRecords(gqid);
				totalFetchedRecords = totalRecodsi.intValue();
			}
		}
		catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Fetch Records",gt.getInstName()}, e);
		}
		return totalFetchedRecords;		
	}	
	
	public void setFldToX(Hashtable fldToX) {
		this.fldToX = fldToX;
	}

	public String getSqlStatementOnly() throws JRStopEngineException {
		return getSqlStatement();

	}

	/**
	 * The grouping phase. A multithreaded main engine starts the stream engine first, so layout
	 * runs while gtAccessor.preprocess builds group trees; a single-threaded main engine starts it
	 * only after preprocessing, and sub engines never start one here. On failure it sets the error
	 * flag and level 4, notifies listeners, reports the fault to a main engine's communicator and
	 * stops. The closing feedback is sent only when no early return was taken.
	 */
	public void run() {
		long startTime = 0;
		if (!__sys__MODIFIEDDATE) {
			// startTime is still 0 here, so the token is checked with zero elapsed time.
			cpuToken.checkToken(this, startTime, true);
			__sys__MODIFIEDTIME = 1;
			__sys__USERNAME = System.currentTimeMillis();
		}
		try {
			if (!__sys__MODIFIEDDATE) {
				if ((!(this instanceof JSubReportEngine)) && streamEngine != null) {
					// In a main engine the stream engine shares the token.
					streamEngine.setToken(cpuToken);
				}
			}
			if (!singleThread && !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4)) {
					startTime = System.currentTimeMillis();
				}
				if (isStopping()) {
					if (JRLog.isError(2)) {
						JRLog.error(2, new JRStopEngineException());
					}
					return;
				}
				if (streamEngine != null) {
					// The flag is set before start so waitFinished moves on to waiting for the
					// stream engine.
					setToStreamFlag();
					streamEngine.start();
				}
				if (JRLog.isTrace(4)) {
					String str = name();
					long currentTime = System.currentTimeMillis();
					JRLog.trace(4, 5225007, new Object[] {
						str, "" + (currentTime - startTime)
					});
				}
			}
			if (!__sys__MODIFIEDDATE) {
				// A new token interval begins for the preprocessing.
				cpuToken.checkToken(this, 0L, true);
				__sys__MODIFIEDTIME = 1;
				__sys__USERNAME = System.currentTimeMillis();
			}
			if (isStopping()) {
				if (JRLog.isError(2)) {
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			if (gtAccessor != null) {
				gtAccessor.preprocess();
			}
			if (!singleThread) {
				synchronized (this) {
					// Wakes threads waiting on this engine's own monitor once preprocessing is
					// done, in multithreaded mode only.
					notifyAll();
				}
			}
			if (singleThread && !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4)) {
					name();
					startTime = System.currentTimeMillis();
				}
				if (isStopping()) {
					if (JRLog.isError(2)) {
						JRLog.error(2, new JRStopEngineException());
					}
					return;
				}
				if (streamEngine != null) {
					setToStreamFlag();
					streamEngine.start();
				}
				if (JRLog.isTrace(4)) {
					String str = name();
					long currentTime = System.currentTimeMillis();
					JRLog.trace(4, 5225007, new Object[] {
						str, "" + (currentTime - startTime)
					});
				}
			}
			rptReport.errorMsg = "";
		}
		catch (final Throwable e) {
			setErrorFlag();
			if (JRLog.isError(1)) {
				JRLog.error(1, e);
			}
			unknownDataSet = 100;

			try {

				rptReport.setLevel(4);
			}
			catch (UserException ue) {
				if (JRLog.isError(2)) {
					JRLog.error(2, ue);
				}
			}
			if (singleThread) {
				if (listeners != null) {
					for (int i = 0, size = listeners.size(); i < size; i++) {
						EngineErrorListener listener = (EngineErrorListener) listeners.elementAt(i);
						listener.noteError(Thread.currentThread(), e, 1, "Failed to run report!");
					}

				}
			}
			else {
				// In multithreaded mode the listeners are called from a separately started thread,
				// so this thread goes on to report the fault and stop without waiting for them.
				Thread t = new Thread(new Runnable() {
					public void run() {
						if (listeners != null) {
							for (int i = 0, size = listeners.size(); i < size; i++) {
								EngineErrorListener listener = (EngineErrorListener) listeners.elementAt(i);
								listener.noteError(Thread.currentThread(), e, 1, "Failed to run report!");
							}

						}
					}
				});
				t.start();
			}
			if (!(this instanceof JSubReportEngine) && communicator != null) {
				communicator.fault(e);
			}
			// stop also sets isStopping and stops the stream engine, the sub engines and the group
			// accessor.
			stop();

		}
		String feedback="Running "+(this instanceof JSubReportEngine?"SubEngine":"MainEngine");
		t.output(feedback);
		EngineListenerTool.sendMsgOut(listeners, feedback);

	}

	public boolean hasRunSuccess() {
		return runSuccess;
	}

	public ReportViewRuntimeInfo getDataBufferRuntimeInfo() {
		return viewRuntimeInfo;
	}

	/**
	 * Finishes a run in this order: group accessor, cube accessor, then each sub engine's own
	 * submit. A main engine then records success unless its communicator reports failure. Errors
	 * are logged, and setEngFlag runs in finally so waitFinished and isEngineFinished can
	 * complete.
	 */
	protected void submit() {
		try {
			if (JRLog.isTrace(5)) {
				long startTime = System.currentTimeMillis();
				JRLog.trace(5, name() + " submit In JReportEngine!!! " + "Begin at:" + new Timestamp(startTime));
			}
			if (gtAccessor != null) {
				gtAccessor.submit();
			}
			if (cursorAccessor != null) {
				cursorAccessor.submit();
			}
			JSubReportEngine[] subEngines = rptViewCenter.getAllSubReportEngine();
			int size = (subEngines == null ? 0 : subEngines.length);
			for (int i = 0; i < size; ++i) {
				if (subEngines[i] != null) {
					subEngines[i].submit();
				}
			}
			if (!(this instanceof JSubReportEngine)) {
				// a failed communicator leaves the run unmarked and skips the end trace
				if (communicator != null && !communicator.isSuccess()) {
					return;
				}
				runSuccess = true;
			}
		} catch (Throwable e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		} finally {
			setEngFlag();
		}
		if (JRLog.isTrace(5)) {
			long endTime = System.currentTimeMillis();

			String reportName = name();
			JRLog.trace(5, reportName + " submit In JReportEngine!!! " + "End at:" + new Timestamp(endTime));
		}
	}

	/**
	 * Builds the memory report for the whole view: one RptViewEngineRunInfo per engine, keyed by
	 * its engine key word, plus a ReportTree of sub reports whose root is named set name,
	 * underscore, display name. viewedGQIDs is shared across the main and sub engines, so a cached
	 * raw query that several engines use is counted once.
	 */
	protected void processRuntimeBufferInfoForMainEngine() throws JRScheduleException, JRStopEngineException {
		long startTime = 0;
		if (JRLog.isTrace(5)) {
			startTime = System.currentTimeMillis();
		}

		ReportViewRuntimeInfo rptViewRTInfo = null;
		IntVector viewedGQIDs = new IntVector();
		Hashtable engineRTInfos = new Hashtable();
		String mainKey = getEngineKeyWord();
		RptViewEngineRunInfo mainViewEngineRunInfo = getEngineDataBufferInfo(viewedGQIDs);
		engineRTInfos.put(mainKey, mainViewEngineRunInfo);

		JSubReportEngine[] subEngines = rptViewCenter.getAllSubReportEngine();
		int size = (subEngines == null ? 0 : subEngines.length);
		RptViewEngineRunInfo subViewEngineRunInfo = null;
		String subKey = null;
		for (int i = 0; i < size; ++i) {
			if (subEngines[i] != null) {
				subViewEngineRunInfo = subEngines[i].getEngineDataBufferInfo(viewedGQIDs);
				subKey = subEngines[i].getEngineKeyWord();
				engineRTInfos.put(subKey, subViewEngineRunInfo);
			}
		}
		String prefix = getRptSetName();
		String name = rptReport.getDisplayName();
		String rootName = prefix + "_" + name;
		ReportTree reportTree = new ReportTree(rootName);
		reportTree.setKey(mainKey);
		buildReportTree(reportTree);

		rptViewRTInfo = new ReportViewRuntimeInfo();
		rptViewRTInfo.setReportTree(reportTree);
		rptViewRTInfo.setReportNodeInfo(engineRTInfos);

		viewRuntimeInfo = rptViewRTInfo;
		if (JRLog.isTrace(5)) {
			long endTime = System.currentTimeMillis();

			long elapsed = endTime - startTime;
			JRLog.trace(5, name() + " process runtime data buffer information, [ELAPSED]: " + elapsed + " ms.");
		}
	}

	/**
	 * Adds one child per sub report of the template, named by instance name. A child gets the sub
	 * engine's key and its own subtree only when the sub engine can be found; a missing one is
	 * logged. With no sub reports the root's sub report list stays unset.
	 */
	protected void buildReportTree(ReportTree rootTree) {
		Vector subReports = getRptSubReports();
		ReportTree childTree = null;
		JSubReportEngine subEngine = null;

		Vector children = new Vector();
		for (int i = 0; i < subReports.size(); i++) {
			JetRptSubReport subReport = (JetRptSubReport) subReports.elementAt(i);
			childTree = new ReportTree(subReport.getInstName());
			subEngine = null;
			try {
				subEngine = getSubReportEngine(subReport);
			} catch (JRSubReportMissedException ex) {
				if (JRLog.isError(2)) {
					JRLog.error(2, "", ex);
				}
			}
			if (subEngine != null) {
				childTree.setKey(subEngine.getEngineKeyWord());
				subEngine.buildReportTree(childTree);
			}
			children.addElement(childTree);
		}
		if (children.size() > 0) {
			rootTree.setSubReports((ReportTree[]) children.toArray(new ReportTree[0]));
		}

	}

	/**
	 * Collects, for each data container that can get a query, the memory used by its group and raw
	 * data buffers. A stopped engine throws, and without a report view center an empty info is
	 * returned.
	 */
	protected RptViewEngineRunInfo getEngineDataBufferInfo(IntVector viewedGQIDs) throws JRScheduleException,
			JRStopEngineException {

		if (isStopping()) {
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, name() + " STOP In JReportEngine.getEngineDataBufferInfo().");
			}
			throw new JRStopEngineException(225026, new String[] {
					"engine is stopped when get engine data buffer information."
			}, null);
		}

		RptViewEngineRunInfo viewEngineRTInfo = new RptViewEngineRunInfo(getRptSetName(), rptReport.getInstName(), rptReport.getDisplayName());
		if (rptViewCenter == null) {
			return viewEngineRTInfo;
		}
		String[] dCNames = rptViewCenter.getAllDataContainerNames();

		String dcName = null;
		ContainerInfo ci = null;
		JetRptDataContainer dc = null;
		List oids = null;

		int rSize;
		int gSize;
		int gqid = -1;
		int bqid = -1;

		JetRptDataSet dataSet = null;
		Vector containerNodes = new Vector();
		for (int i = 0; i < dCNames.length; i++) {
			dcName = dCNames[i];
			ci = rptViewCenter.getContainerInfo(dcName);
			dc = ci.getContainer();
			rSize = 0;
			gSize = 0;
			int rTimes = 0;
			int gTimes = 0;
			// Group memory is summed over the container's current group queries. A non-cached
			// container adds each group query's base raw query; a cached one adds its report-set
			// raw queries not yet in viewedGQIDs and marks them as seen.
			if (ci.canGetQuery()) {
				if (gtAccessor != null) {
					oids = getCurQueryIds(dc);
				}
				if (oids != null) {
					boolean isCache = ci.isCache();
					int gSizeTmp;
					for (int ii = 0; ii < oids.size(); ii++) {
						gqid = ((Integer) oids.get(ii)).intValue();
						gSizeTmp = 0;
						try {
							gSizeTmp = dataEngine.getDataCacheInfo(gqid).getUsedMemory();
							gSize += gSizeTmp;
							gTimes++;
							if (!isCache) {
								JQuery gquery = dataEngine.getQuery(gqid);
								if (gquery instanceof JGroupQuery) {
									bqid = ((JGroupQuery) gquery).getBaseId();
									rSize += dataEngine.getDataCacheInfo(bqid).getUsedMemory();
									rTimes++;
								}
							}
						} catch (DSException dsex) {
							if (JRLog.isError(2)) {
								JRLog.error(2, "get data buffer information (gid: " + gqid + " ; rid: " + bqid + " ) error! ", dsex);
							}
						}
					}
					if (isCache) {
						IntVector rqids = ci.getRptSetRQueryIds();
						if (rqids != null) {
							for (int ii = 0; ii < rqids.size(); ii++) {
								bqid = rqids.elementAt(ii);
								if (viewedGQIDs.contains(bqid)) {
									continue;
								}
								try {
									rSize += dataEngine.getDataCacheInfo(bqid).getUsedMemory();
									rTimes++;
								} catch (DSException dsex) {
									if (JRLog.isError(2)) {
										JRLog.error(2, "get data buffer information (rid: " + bqid + " ) error! ", dsex);
									}
								}
								viewedGQIDs.addElement(bqid);
							}
						}
					} else if ((gSizeTmp = ci.getMaxRSize()) != -1) {
						rSize += gSizeTmp;
						rTimes++;
					}
					if ((gSizeTmp = ci.getMaxGSize()) != -1) {
						gSize += gSizeTmp;
						gTimes++;
					}
					dataSet = (JetRptDataSet) ReportTools.getDataSet(dc);
					DataBufferRunInfo dataSetInfo = new DataBufferRunInfoImpl(dataSet.getName(), dataSet.getDisplayName());
					dataSetInfo.setMaxPageNumber(dataSet.maxPageNumber.get());
					dataSetInfo.setRecordsPerPage(dataSet.recordsPerPage.get());
					dataSetInfo.setMaxGroupBufferSize(gSize);
					dataSetInfo.setMaxGroupBufferNum(gTimes);
					dataSetInfo.setMaxRawBufferSize(rSize);
					dataSetInfo.setMaxRawBufferNum(rTimes);

					containerNodes.addElement(new ContainerRunInfo(dcName, dc.getDisplayName(), dc.dataInherit.get(), dataSetInfo, ci.isCache()));
					if (JRLog.isTrace(5)) {
						JRLog.trace(5, name() + "\tJReportEngine collect data buffer information...");
						JRLog.indent("PrintDataBufferInformation");
						JRLog.trace(5, "\t\tdatacontainer = " + dcName + ", (disName: " + dc.getDisplayName() + ")");
						JRLog.trace(5, "\t\t" + dataSetInfo);
						JRLog.deIndent("PrintDataBufferInformation");
					}
				}
			}

		}
		if (containerNodes.size() > 0) {
			viewEngineRTInfo.setDataContainersInfo((ContainerRunInfo[]) containerNodes.toArray(new ContainerRunInfo[0]));

		}

		return viewEngineRTInfo;
	}

	/**
	 * Returns the mapping names the external filter uses: the sub link column names for a link
	 * engine when the container is a link target, the join, detail column and parameter names for
	 * a detail engine when it is a detail target, and null otherwise.
	 */
	protected Vector parseRptFilter(JetRptDataContainer container) {
		Vector mNames = null;
		if (getType() == JRptSetEngine.ENGINE_TYPE_LINK) {
			mNames = getSubLinkMappingNames(container);
		} else if (getType() == JRptSetEngine.ENGINE_TYPE_DETAIL) {
			mNames = getDetailMappingNames(container);
		}
		return mNames;
	}

	private Vector getSubLinkMappingNames(JetRptDataContainer container) {
		Vector mNames = null;
		if (isSubLinkTarget(container)) {
			mNames = getMappingNameInSubLinks(linkInfo.getSubLinks());
		}
		return mNames;
	}

	/**
	 * Join names come first, then detail columns, then detail parameters;
	 * ReportTools.addMappingNames decides how each string is added.
	 */
	private Vector getDetailMappingNames(JetRptDataContainer container) {
		Vector mNames = null;
		if (isDetailTarget(container)) {
			mNames = new Vector();
			ReportTools.addMappingNames(mNames, masterDetailInfo.getDetailJoin());
			Vector detailCols = masterDetailInfo.getDetailCols();
			if (detailCols != null && detailCols.size() > 0) {
				for (int i = 0; i < detailCols.size(); i++) {
					String mappName = (String) detailCols.elementAt(i);
					ReportTools.addMappingNames(mNames, mappName);
				}
			}
			Vector paraInDetail = masterDetailInfo.getParaInDetail();
			if (paraInDetail != null && paraInDetail.size() > 0) {
				for (int i = 0; i < paraInDetail.size(); i++) {
					String mappName = (String) paraInDetail.elementAt(i);
					ReportTools.addMappingNames(mNames, mappName);
				}
			}
		}
		return mNames;
	}

	/**
	 * True only for a container named as a target of the current link or master-detail
	 * information, whichever matches this engine's type.
	 */
	protected boolean hasRptFilter(JetRptDataContainer container) {
		boolean hasLink = false;
		if (getType() == JRptSetEngine.ENGINE_TYPE_LINK) {
			hasLink = isSubLinkTarget(container);
		} else if (getType() == JRptSetEngine.ENGINE_TYPE_DETAIL) {
			hasLink = isDetailTarget(container);
		}
		return hasLink;
	}

	private boolean isSubLinkTarget(JetRptDataContainer container) {
		boolean hasLink = false;
		String dcName = container.getInstName();
		if (linkInfo != null) {
			Vector targets = linkInfo.getTargetName();
			if (targets != null) {
				hasLink = targets.contains(dcName);
			}
		}
		return hasLink;
	}

	private boolean isDetailTarget(JetRptDataContainer container) {
		boolean hasLink = false;
		String dcName = container.getInstName();
		if (masterDetailInfo != null) {
			Vector targets = masterDetailInfo.getTargetCompName();
			if (targets != null) {
				hasLink = targets.contains(dcName);
			}
		}
		return hasLink;
	}


    /**
     * Link engines build the filter from the sub link container, detail engines from the detail
     * container; other types get null.
     */
    protected IExpression getRptFilter(JetRptDataContainer curDataContainer) throws JRScheduleException {
        IExpression iExpression = null;
        if (getType() == JRptSetEngine.ENGINE_TYPE_LINK) {
            iExpression = ReportTools.getIExpression(curDataContainer, subLinkContainer, subLinkProcessor, getUniverse());
        } else if (getType() == JRptSetEngine.ENGINE_TYPE_DETAIL) {
            iExpression = getDetailFilter(curDataContainer);
        }
        return iExpression;
    }

    /**
     * Pushes the values of the current link or detail data into the matching parameter descriptors
     * before a run.
     */
    protected void refreshParamValuesUsingRptFilter() {
        if (getType() == JRptSetEngine.ENGINE_TYPE_LINK) {
            applySubLinkParams(subLinkContainer);
        } else if (getType() == JRptSetEngine.ENGINE_TYPE_DETAIL) {
            applyDetailParams(detailContainer);
        }
    }

    /**
     * Each sub link's column name, upper-cased, names the parameter, and an unknown parameter is
     * only traced. Example: a sub link on column region with value West sets parameter REGION to
     * West.
     */
    void applySubLinkParams(JSubLinkContainer childLinkContainer) {
        if (childLinkContainer == null) {
            return;
        }
        List subLinks = childLinkContainer.getSubLinks();
        if (subLinks == null || subLinks.size() <= 0)
            return;
        DbValueComparer valueCom;
        for (int i = 0, n = subLinks.size(); i < n; i++) {
            valueCom = (DbValueComparer) subLinks.get(i);
            String colName = valueCom.getColumnName();
            ParamDesc paramDes = getParameter(colName.toUpperCase());
            if (paramDes != null) {
                paramDes.set(valueCom.getValue());
            } else {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, "Parameter"+ colName + "in sublink have not used in report");
                }
            }
        }
    }

    /**
     * Same as applySubLinkParams, but takes names and values from the detail container's parameter
     * map.
     */
    void applyDetailParams(JDetailContainer detailContainer) {
        if (detailContainer == null) {
            return;
        }
        Map paramValues = detailContainer.getParamValues();
        if (paramValues == null || paramValues.size() <= 0) {
            return;
        }
        String[] keys = (String[]) paramValues.keySet().toArray(new String[0]);
        for (int i = 0, n = keys.length; i < n; i++) {
            String colName = keys[i];
            ParamDesc paramDes = getParameter(colName.toUpperCase());
            if (paramDes != null) {
                paramDes.set((DbValue) paramValues.get(colName));
            } else {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, "Parameter"+ colName + "in sublink have not used in report");
                }
            }
        }
    }

    /**
     * True when the container's data set center applies browse filters and the view center holds a
     * browse filter for this container.
     */
    public boolean hasFilterInfoForAction(JetRptDataContainer curDataContainer) {
        boolean bHas = false;
        if (isApplyBrowserFilter(curDataContainer)
                && rptViewCenter.getBrowseFilter(curDataContainer.getInstName()) != null)
            bHas = true;
        return bHas;
    }

    /**
     * False when the container has no data set or its data set center is missing.
     */
    public boolean isApplyBrowserFilter(JetRptDataContainer curDataContainer) {
        boolean apply = false;
        DataSet rptDataSet = ReportTools.getDataSet(curDataContainer);
        if (rptDataSet != null) {
            String dsName = rptDataSet.getName();
            DataSetCenter dataSetCenter = getReportSetCenter().getDataSetCenter(dsName);
            if (dataSetCenter != null)
                apply = dataSetCenter.isApplyBrowseFilter();
        }
        return apply;
    }

    /**
     * find a filter information through a filter node type.
     */
    public IExpression getIExpressionInFilter(JetRptDataContainer curDataContainer, int type, ContainerInfo containerInfo) throws JRScheduleException {
        // The filter of the requested type is ANDed with the filter of the same type stored in
        // containerInfo when that is a boolean expression; otherwise it is returned alone. An
        // unknown type returns null, and a ConditionException becomes a schedule exception naming
        // the container.
        IExpression rtnFilter = null;
        IExpression filterInfo = null;
        IExpression sipleExp;

        try {
            // according filter node type
            if (type == RptFilterInfoContainer.TYPE_REPORT_FILTER) {
                sipleExp = this.getRptFilter(curDataContainer);
            }
            // datacontaiener filter
            else if (type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION){
                sipleExp = ReportTools.getDataContainerLogic(curDataContainer).getIExpression(curDataContainer);
            }
            // datacontaiener filter drill
            else if (type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL){
                sipleExp = ReportTools.getDataContainerLogic(curDataContainer).getDrillIExpression(curDataContainer);
            }
            // browse filter
            else if (type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER){
                sipleExp = rptViewCenter.getBrowseFilter(curDataContainer.getInstName());
            } else
                return rtnFilter;
            if (containerInfo != null)
                filterInfo = (IExpression) containerInfo.getFilterInfo(type);

            // combines all filter information.
            if (filterInfo instanceof IBooleanExpression)
                rtnFilter = ReportTools.getAndExpression(sipleExp, (IBooleanExpression) filterInfo);
            else
                rtnFilter = sipleExp;

        } catch (ConditionException e) {
            throw new JRScheduleException(225002,
                    new String[]{" DataContainer [" + curDataContainer.getInstName() + "]"}, e);
        }
        return rtnFilter;
    }

    /**
     * find a filter information through a filter node type.
     */
    public Hashtable getBranchToFilter(JetRptDataContainer curDataContainer, int type, ContainerInfo containerInfo) throws JRScheduleException {
        // Only the report filter type is handled: the branch table from getBranchToFilter is
        // merged with the one stored in containerInfo. Any other type returns null.
        Hashtable rtBranchToFilter = null;
        Hashtable filterInfo = null;
        Hashtable sipleExp;
        // according filter node type
        if (type == RptFilterInfoContainer.TYPE_REPORT_FILTER) {
            // getrpt filter so will only have report filter
            sipleExp = this.getBranchToFilter(curDataContainer);
            // combines all filter information.
            if (containerInfo != null)
                filterInfo = (Hashtable) containerInfo.getFilterInfo(type);
            rtBranchToFilter = ReportTools.mergeBranchToFilter(sipleExp, filterInfo);
        }
        return rtBranchToFilter;
    }

    /**
     * A link engine with a sub link container gets a new table, filled by ReportTools from the
     * container's field and formula branch tables and the current parameters; every other case
     * returns null.
     */
    public Hashtable getBranchToFilter(JetRptDataContainer curDataContainer) throws JRScheduleException {
        Hashtable hash = null;
        if (getType() == JRptSetEngine.ENGINE_TYPE_LINK && subLinkContainer != null) {
            hash = new Hashtable();
            String dataContainerName = curDataContainer.getInstName();
            ContainerInfo containerInfo = getContainerInfo(dataContainerName);
            ReportTools.getBranchToFilter(dataContainerName, containerInfo == null ? null : containerInfo.fldToBranch,
                    containerInfo == null ? null : containerInfo.fmlToBranch, subLinkContainer, hash, getParameters(), getUniverse());
        } else
            return hash;
        return hash;
    }

    // master/detail relationship filter
    private IExpression getDetailFilter(JetRptDataContainer curDataContainer) throws JRScheduleException {
        // Null unless master-detail information and a detail container are both set and this
        // container is one of the targets.
        IExpression iExpression = null;
        if (masterDetailInfo == null || detailContainer == null) {
            return iExpression;
        }
        String name = curDataContainer.getInstName();
        Vector targets = masterDetailInfo.getTargetCompName();
        if (targets != null && targets.contains(name))
            try {
                iExpression = ReportTools.getExpression(detailContainer, getUniverse());
            } catch (ConditionException ex) {
                throw new JRScheduleException(225002,
                        new String[]{" DataContainer [" + curDataContainer.getInstName() + "]"}, ex);
            }
        return iExpression;
    }

    /**
     * A sub engine uses only the superclass's filter check; a main engine also counts a link or
     * detail filter.
     */
    protected boolean hasFilterInfo(JetRptDataContainer curDataContainer) {
        if (super.hasFilterInfo(curDataContainer))
            return true;
        if (this instanceof JSubReportEngine)
            return false;
        // only in JReportEngine
        return hasRptFilter(curDataContainer);
    }



    public ContainerInfo getContainerInfo(String curDataContainerName) {
        // get container information.
        ContainerInfo ci = null;
        // Null when there is no report view center or it holds no info for the name.
        if (rptViewCenter != null)
            ci = rptViewCenter.getContainerInfo(curDataContainerName);
        return ci;
    }

    public synchronized Group getGroupTree(JetRptDataContainer thisDataContainer, JSubLinkContainer subLinkContainer,
            boolean drillthrough) throws JRScheduleException, JRStopEngineException {
        // A stopping engine throws rather than returning null; the lookup itself needs gtAccessor,
        // which prepareRun creates.
        if (isStopping()) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, name() + " STOP In JReportEngine.getGroupTree().");
            }
            throw new JRStopEngineException(225026, new String[] { "engine is stopped when getting group  tree." }, null);
        }
        return gtAccessor.getGroupTree(thisDataContainer, subLinkContainer, drillthrough);
    }

    // supports doc groups
    public Group getGroupTree(JetRptDataContainer curDataContainer, int docGroupIdx) throws JRScheduleException,
            JRStopEngineException {
        // Null when the container does not resolve; needs gtAccessor.
        Group gt = null;
        JetRptDataContainer dc = checkDataContainer(curDataContainer);
        if (dc != null)
            gt = gtAccessor.getGroupTree(dc, docGroupIdx);
        return gt;
    }

    public DbColDesc getSQLType(String colName) {
        return getSQLType(dataSourceName, uQueryName, colName);
    }

    public DbColDesc getSQLType(String clsName, String uqueryName, String colName) {
        return universe.getSQLType(clsName, uqueryName, colName);
    }

    protected DbColDesc getSQLType(ContainerInfo containerInfo, String name) {
        // Null for an unknown data set type; otherwise the universe's descriptor gets the
        // requested name as its column name.
        DbColDesc desc = null;
        if (containerInfo.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            desc = getSQLType(containerInfo.dataSourceName, containerInfo.uQueryName, name);
            desc.setColName(name);
        }
        return desc;
    }

    protected DbColDesc getMeasureSQLType(ContainerInfo containerInfo, String name) {
        // Builds a formula from the measure's business logic node and uses its column descriptor
        // when the formula parses; a syntax error or a failed parse gives null.
        DbColDesc desc = null;
        if (containerInfo.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            MeasureInfo info = (MeasureInfo) getBLNodeByName(containerInfo, name);
            JetRptFormula rptFormula = null;
            try {
                rptFormula = ReportTools.buildRptFormula(name, info,
                      containerInfo.parseEngine == null ? null : containerInfo.parseEngine.getFormulaContainer());
            } catch (FormulaSyntaxErrorException fe) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, fe);
                }
                return null;
            }
            if (rptFormula.formulainfo.parseOK) {
                desc = rptFormula.getColDesc();
                desc.setColName(name);
            }
        }
        return desc;
    }

    public static String mapOrderToDBMS(int type) {
        // Maps 0 to ASC and 1 to DESC; any other value gives null.
        String orderStr = null;

        switch (type) {
            case 0:
                orderStr = "ASC";
                break;
            case 1:
                orderStr = "DESC";
                break;
            default:
                break;
        }

        return orderStr;
    }

    public int getFetchingCount() {
        return 0;
    }

    public int getGroupingCount() {
        return 0;
    }

    public int getPagingCount() {
        // 0 without a communicator, -1 once it reports the engine finished, otherwise the current
        // page number.
        if (communicator == null)
            return 0;

        if (communicator.isEngineFinished())
            return -1;

        return communicator.getCurPageNum();
    }

    /**
     * @see #isNoRecord(JetRptDataContainer)
     */
    public boolean isNoRecord() throws JRStopEngineException, UnsupportedOperationException {
        return false;
    }

    /**
     * check if no result for the data container this time
     */
    public boolean isNoRecord(JetRptDataContainer holder) throws JRStopEngineException {
        // Defaults to true: no data engine, a container that cannot get a query, a missing result
        // or cursor, or an error all mean no records. Crosstabs that can use a cube cursor ask the
        // cursor; other containers ask the current group result.
        boolean noRecord = true;
        try {
            if (dataEngine != null && canGetGroupQuery(holder)) {
                // for cube report
                if (holder instanceof JetRptCTCrossTab
                        && canGetCubeCursor((JetRptCTCrossTab) holder)) {
                    if (cursorAccessor != null) {
                        CubeCursor cur = cursorAccessor
                                .getCubeViewCursor((JetRptCTCrossTab) holder);
                        if (cur != null)
                            noRecord = cur.isNoRecord();
                    }
                } else {
                    int queryId = getQueryId(holder);
                    Group group = dataEngine.getResult(queryId);
                    if (group != null)
                        noRecord = group.isNoRecord();
                }
            }
        } catch (DSException e) {
            if (JRLog.isError(2))
            {JRLog.error(2, new String[]{ "DSException in JReportEngine.isNoRecord(..)" }, e);}
        } catch (JRScheduleException e) {
            if (JRLog.isError(2))
            {JRLog.error(2, new String[]{ "JRScheduleException in JReportEngine.isNoRecord(..)" }, e);}

        }

        return noRecord;
    }

    public Dimension getAppletSize() {
        // Applet size from the template's width and height, converted to pixels.
        return new Dimension(Unit.convertUnitToPixel(rptReport.iNAppletWidth),
                Unit.convertUnitToPixel(rptReport.iNAppletHeight));
    }

    // returns the record recycler
    public DSObjectRecycler getRecycler() {
        return ((JDataStream) communicator.getMainDataStream()).getRecycler();
    }

    public void setSubLink(Vector collection) {
    }

    public DbValue getReturnValue(String colName, int sLink) throws JRStopEngineException {
        // Reads the named column, upper-cased, from the last record of sub stream sLink.
        return ((DSSubStream) getCommunicator().getDataStream(sLink)).getLastRecord().getCell(colName.toUpperCase());
    }

    public boolean beforeRun(EngineExecuter executer) throws Exception {
        // An empty or null beforeRun action means go on; otherwise the action's result decides.
        // Unlike afterRun, @parameter references are not resolved and exceptions reach the caller.
        boolean prograss = true;
        String str = rptReport.beforeRun.get();
        if (str != null && str.length() != 0) {
            JURL url = new JURL(str, executer);
            url.setClientName(clientName);
            prograss = url.exec(); // continue prograss
        }
        return prograss;
    }

    public boolean afterRun() {
        // Uses the report set engine's executer.
        return afterRun(getRptSetEngine().getEngineExecuter());
    }

    public boolean afterRun(EngineExecuter executer) {
        if (JRLog.isTrace(5)) {
            long a = System.currentTimeMillis();
            JRLog.trace(5, name() + " afterRun In JReportEngine!!! Begin at:" + new Timestamp(a));
        }
        // A failing action is reported to every listener and the method still returns true, since
        // prograss keeps its starting value.
        boolean prograss = true;
        String strAction = rptReport.afterRun.get();

        Exception callbackFailed = null;
        try {
            // if action is existing.
            if (strAction != null && strAction.length() != 0) {
                JURL url = buildActionURL(strAction, executer);
                prograss = url.exec(); // continue prograss
            }
        } catch (Exception e) {
            callbackFailed = e; // prepare to note to listeners
        } finally {
            // sending error to listeners
            if (callbackFailed != null && listeners != null) {
                int count = listeners.size();
                for (int i = 0; i < count; i++) {
                    ((EngineErrorListener) listeners.elementAt(i)).noteError(Thread.currentThread(),
                            callbackFailed, 1,
                            "Failed to call afterRun!");
                }
            }
        }
        return prograss;
    }

    public boolean afterInitParameter(EngineExecuter executer) throws Exception {
        // Resolves @parameter references like afterRun, but exceptions reach the caller.
        boolean prograss = true;
        String str = rptReport.afterInitParameter.get();
        if (str != null && str.length() != 0) {
            JURL url = buildActionURL(str, executer);
            prograss = url.exec(); // continue prograss
        }
        return prograss;
    }

    // builds the URL with @parameter references resolved and the client name set
    JURL buildActionURL(String str, EngineExecuter executer) throws Exception {
        // Each parameter starting with @ is replaced by the display value, in the default locale,
        // of the parameter named by the rest of it upper-cased; an unknown one is logged and left
        // as written. Example: "@Region" looks up REGION and becomes its display value.
        JURL url = new JURL(str, executer);
        String[] params = url.getParams();
        if (params != null) {
            String param;
            for (int i = 0; i < params.length; i++) {
                if (params[i].startsWith("@")) {
                    param = params[i].substring(1).toUpperCase();
                    ParamDesc pdesc = getParameter(param);
                    if (pdesc != null) {
                        params[i] = pdesc.getDisplayValue(pdesc.getValue(), Locale.getDefault());

                    } else {
                        if (JRLog.isError(2))
                        {JRLog.error(2, "Can not find parameter : " + param);}
                    }
                }
            }
        }
        url.setClientName(clientName);
        return url;
    }

    public boolean preinitEngine() throws EngingPreinitException {
        // Does nothing and returns false after clearMem; otherwise passes this engine's name to
        // the superclass before its preinitialisation.
        synchronized (lock) {
            boolean bInit = false;
            if (canUsed) {
                super.setNameInfo(name());
                bInit = super.preinitEngine();
            }
            return bInit;
        }
    }

    public JavaFormula getJavaFormula() {
        return getJavaFormula(rptReport.getRptBody());
    }

    /**
     * Resolves the holder to its data container and returns the formula prepareContainer stored;
     * null when there is no ContainerInfo or resolution fails.
     */
    public JavaFormula getJavaFormula(JetRptDataContainer holder) {
        JavaFormula javaFormula = null;
        try {
            JetRptDataContainer curDataContainer = checkDataContainer(holder);
            ContainerInfo containerInfo = rptViewCenter.getContainerInfo(curDataContainer.getInstName());
            if (containerInfo != null) {
                javaFormula = containerInfo.javaFormula;
            }
        } catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return javaFormula;
    }

    public Connection getUsedConnection() {
        // A connection the engine already holds is returned as is. Otherwise the URL, user,
        // password and driver set on the engine are used, with each missing one taken from the
        // data source's design-time JDBC connection, and the broker opens a connection, also
        // passing isolation and read-only settings when that connection is JDBC. Failures are
        // logged and null is returned.
        Connection usedConn = getConnection();
        String url = strURL, uName = strUID, pwd = strPSWD, driver = strJdbcDriver;
        if (usedConn != null) {
            return usedConn;
        } // jetact use connection if contain
        // runtime no connection so use design connection
        JetUConnection connection = null;
        JetUJDBCConnection jdbc = null;
        connection = universe.getDatabase(dataSourceName).getConnection();
        if (connection != null && connection instanceof JetUJDBCConnection) {
            jdbc = (JetUJDBCConnection) connection;
            if (url == null)
                url = jdbc.getURL();
            if (uName == null)
                uName = jdbc.getUID();
            if (pwd == null)
                pwd = jdbc.getPSWD();
            if (driver == null)
                driver = jdbc.getJdbcDriver();
        }
        try {
            usedConn = jdbc == null ? ConnectionsBroker.getConnection(url, uName, pwd, driver)
                    : ConnectionsBroker.getConnection(url, uName, pwd, driver, jdbc.getTransactionIsolation(), jdbc
                    .getReadOnly());
        } catch (SQLException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        } catch (ClassNotFoundException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return usedConn;
    }

    public void setToken(jet.util.CPUToken token) {
        // Writes the static token, so every engine sees it; only a non-null token turns accounting
        // on for this engine and registers it.
        this.cpuToken = token;
        if (token != null) {
            __sys__MODIFIEDDATE = false;
            token.register(this);
        }
    }

    public void setHasToken(int n) {
        // Sets the state hasToken and inWait read: above zero holds the token, zero waits.
        __sys__MODIFIEDTIME = n;
    }

    public boolean hasToken() {
        return __sys__MODIFIEDTIME > 0;
    }

    public boolean inWait() {
        return __sys__MODIFIEDTIME == 0;
    }

    public int getIOTime() {
        return 0;
    }

    public long getDataIOTime(JetRptDataContainer holder) throws JRScheduleException, JRStopEngineException {
        // Zero for an HDS data set or without a data engine; a DSException becomes a schedule
        // exception naming the container.
        long iotime = 0;
        try {
            Object obj = (JetRptDataSet) ReportTools.getDataSet(holder);
            if (obj instanceof JetRptHDSDataSet)
                return iotime;
            // no IO time for HDS data sets
            if (dataEngine != null) {
                int queryId = getQueryId(holder);
                iotime = dataEngine.getIOTime(queryId);
            }
        } catch (DSException e) {
            throw new JRScheduleException(225001, new String[] { " DataContainer ["
                    + holder.getInstName() + "]" }, e);
        }
        return iotime;
    }

    public void addFinishedListener(FinishedListener callbackObject) {
        // Created lazily with room for three, and equal listeners are skipped; the vector reaches
        // the communicator at the next setCommunicatorInfo.
        if (finishListeners == null)
            finishListeners = new Vector(3);
        if (!finishListeners.contains(callbackObject))
            finishListeners.addElement(callbackObject);
    }

    public void addRefreshListener(EngineRefreshListener listener) {
        // Same rules as addFinishedListener.
        if (refreshListeners == null)
            refreshListeners = new Vector(3);
        if (!refreshListeners.contains(listener))
            refreshListeners.addElement(listener);
    }

    public String getInnerJoinCnd() {
        return null;
    }

    public String getWhereCnd() {
        return "";
    }

    public UQueryEngine getQueryEngine() {
        return null;
    }

    public IntKeyHashtable getColsInRptTable() {
        return colsInRptTable;
    }

    public IntKeyHashtable getWidthFldInTable() {
        return widthFldInTable;
    }
	
	public void setDHTMLLevel(int dhtmlLevel) {
		this.dhtmlLevel = dhtmlLevel;;
	}
	
	public int getDHTMLLevel() {
		return dhtmlLevel;
	}

	public void setSubReportPanel(JetRptReportPanel subReportPanel) {
		this.subReportPanel = subReportPanel;
	}

	public JetRptReportPanel getSubReportPanel(String subInstName) {
		// Looks the key up as stored; panels set from a Vector are keyed by instance name plus
		// ".cls".
		if (subReportPanels != null) return (JetRptReportPanel) subReportPanels.get(subInstName);
		return null;
	}

	public Vector getSubReportPanels() {
		// Returns a new Vector of the panels, empty rather than null when none are set.
		Vector s = new Vector();
		if (subReportPanels != null) {
			for (Enumeration en = subReportPanels.elements(); en.hasMoreElements();) {
				s.addElement(en.nextElement());
			}
			return s;
		}
		return s;
	}
	
	public void setSubReportPanel(Vector subPanels) {
		// A null vector is ignored. The table is reused and cleared, and a later panel with the
		// same instance name replaces an earlier one.
		if (subPanels == null) return;
		if (subReportPanels == null) {
			subReportPanels = new Hashtable();
		}else if (subReportPanels.size() > 0) {
			subReportPanels.clear();
		}
		for (int i=0; i<subPanels.size();i++) {
			JetRptReportPanel temp = (JetRptReportPanel) subPanels.elementAt(i);			
			subReportPanels.put(temp.getInstName()+".cls", temp);
		}
	}

	public void setSubReportPanel(Hashtable subReportPanels) {
		// Replaces the table by reference; null is allowed, and getSubReportPanel then returns
		// null.
		this.subReportPanels = subReportPanels;
	}

	public void setLinkedRpt(boolean flag) {
		linked = flag;
	}

	public void setLocalSort(boolean localSort) {
		this.localSort = localSort;
	}

	protected Vector getMappingNameInSubLinks(List subLinks) {
		// Collects the sub column names of the given sub links; subLinks must not be null.
		Vector mappingNameInSubLinks = new Vector();
		for (int i = 0; i < subLinks.size(); i++) {
			JetRptSubLink subLink = (JetRptSubLink) subLinks.get(i);
			ReportTools.addMappingNames(mappingNameInSubLinks,
					subLink.sNSubColumn);
		}
		return mappingNameInSubLinks;
	}	

	public Vector getMappingFldsInTemplate(JetRptDataContainer dataContainer) {
		// Returns a new Vector holding the container's mapping fields plus the preprocess and
		// reprocess column names of every model in its group model chain. Null when the container
		// has no ContainerInfo or resolution fails.
		Vector mappingFlds = null;
		try {
			JetRptDataContainer dc = checkDataContainer(dataContainer);
			ContainerInfo cInfo = rptViewCenter.getContainerInfo(dc
					.getInstName());
			if (cInfo == null) { return mappingFlds; }
			Vector bcMappingFlds = cInfo.mappingFlds;
			
			if (bcMappingFlds != null) {
				mappingFlds = (Vector) bcMappingFlds.clone();
			} else {
				mappingFlds = new Vector();
			}

            GroupModel groupModel = cInfo.getGroupModel();
			if (groupModel != null) {
				GroupModel xGroupModel = null;
				GroupModel yGroupModel = null;
				for (; groupModel != null;) {
					DbColDesc xprocess = groupModel.getPreprocess();
					if (xprocess != null) {
						ReportTools.addMappingNames(mappingFlds, xprocess
								.getColName());
					}
					DbColDesc yprocess = groupModel.getReprocess();
					if (yprocess != null) {
						ReportTools.addMappingNames(mappingFlds, yprocess
								.getColName());
					}
					groupModel = groupModel.nextToMe();
				}
				return mappingFlds;
			}			
		} catch (JRScheduleException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}
		return mappingFlds;
	}	
	
	public Vector getCurrGroupLevelValue(JetRptDataContainer dataContainer) {
		// Group level values at level 0 of the container's formula queue.
		FormulaQueue formulaQueue = getFormulaQueue(dataContainer);
		return ReportTools.getGroupLevelValue(formulaQueue, 0);
	}
	
    public JSubReportEngine getSubReportEngine(JetRptSubReport subRpt)
            throws JRSubReportMissedException {
        // Exclusive sub reports come from this view center. Shared ones come from the main view
        // engine's center when this report set engine is a sub set engine, else from this one.
        // When no engine is found, a recorded load failure is thrown; without one, null is
        // returned.
        JSubReportEngine subEngine = null;

        boolean shared = isSharedSubReport(subRpt);
        if (shared == false){
            subEngine = rptViewCenter.getSubReportEngine(subRpt
                    .getInstName());
        } else {
            subEngine = null;
            shared = true;
            ReportViewCenter rptVC = null;
			JRptSetEngine rptSetEngine = getRptSetEngine();
			if (rptSetEngine instanceof JSubRptSetEngine) {
				JSubRptSetEngine subRptSetEngine = (JSubRptSetEngine) rptSetEngine;
				rptVC = subRptSetEngine.getMainViewEngine()
						.getReportViewCenter();
            }else{
                rptVC = rptViewCenter;
            }                      
            subEngine = rptVC.getSharedSubReportEngine(subRpt);
        }

        if (subEngine == null) {
            checkMissedSubReport(subRpt, shared);
        }
        return subEngine;
    }
    
    private boolean isSharedSubReport(JetRptSubReport subRpt){
        // A sub report engine prefixes the key with its own toString and an underscore, so each
        // engine instance looks its linked sub reports up separately; a main engine uses the
        // instance name alone.
        boolean shared = false;
		ReportViewCenter rptVC = null;
        JRptSetEngine rptSetEngine = getRptSetEngine();
        if (rptSetEngine instanceof JSubRptSetEngine){
            JSubRptSetEngine subRptSetEngine = (JSubRptSetEngine)rptSetEngine;
            rptVC = subRptSetEngine.getMainViewEngine().getReportViewCenter();
        }else{
            rptVC = rptViewCenter;
        }
        boolean subJREIsLinked = (this instanceof JSubReportEngine);
        String key = subJREIsLinked ? toString() + "_" + subRpt.getInstName() : subRpt.getInstName();
        shared = rptVC.isShared(key);	
        return shared;
    }
	
    /**
     * Throws the exception recorded for a sub report that could not be loaded.
     * 
     * @param subRpt
     * @param shared
     * @throws JRSubReportMissedException
     */
	private void checkMissedSubReport(JetRptSubReport subRpt, boolean shared)
			throws JRSubReportMissedException {		
		// Shared sub reports are looked up by report set path plus sub report set name, others by
		// instance name; with no recorded failure the method returns normally.
		ReportViewCenter rptVC = null;
		JRptSetEngine rptSetEngine = getRptSetEngine();
		if (rptSetEngine instanceof JSubRptSetEngine) {
			rptVC = ((JSubRptSetEngine) rptSetEngine).getMainViewEngine()
					.getReportViewCenter();
		} else {
			rptVC = rptViewCenter;
		}
		ReportCenter rptCenter = rptVC.getRptCenter();
		if (shared == true) {
			String subRptSetName = subRpt.reportSet.get();
			String rptSetPath = rptVC
					.getReportViewEngine().getRptSetEngine().getReportSet()
					.getPath();
			Exception e = rptCenter.getMissedSharedSubReportException(
					rptSetPath + subRptSetName);
			if (e != null) {
				throw new JRSubReportMissedException(
						220051, e);
			}
		} else {			
			Exception e = rptCenter.getMissedNoSharedSubReportException(subRpt
					.getInstName());
			if (e != null) {
				throw new JRSubReportMissedException(
						220051, e);
			}
		}
	}
	
    public boolean checkBreakNameValidationInTemplate(JetObject jetObject, String breakName) {
        // True when the group-by of the object's group panel matches some model in the container's
        // group model chain. A match is equal names, or one name followed by AggDesc.delim being a
        // prefix of the other. False when the object has no section in a group panel, no group-by,
        // or no group model.
        JetRptSection jetRptSection = getSectionByObject(jetObject);
        if (jetRptSection == null) return false;

        if (jetRptSection.getParent() == null) return false;
        if (!(jetRptSection.getParent() instanceof JetRptGroupPanel)) return false;
        
        JetRptGroupPanel groupPanel = (JetRptGroupPanel) jetRptSection.getParent();

        String flds = "";         
        String defGroupBy = groupPanel.sNGroupBy;
        ParamDesc param = getParameter(defGroupBy);
        // When the group-by names a parameter, that parameter's value is used instead: its
        // ISO-8859-1 bytes are decoded with the platform default charset, then upper-cased and
        // trimmed, with plain upper-casing and trimming as the fallback.
        if (param != null){
            defGroupBy = param.getValue().toString();
            try {
                defGroupBy = new String(defGroupBy.getBytes("8859_1"))
                		.toUpperCase().trim();
            } catch (UnsupportedEncodingException e) {
                defGroupBy = defGroupBy.toUpperCase().trim();
            }
        }
        GroupModel grpModel = null;
        JetRptDataContainer dataContainer = getContainerByObject(jetObject);
        if (dataContainer != null) {
            ContainerInfo cInfo = rptViewCenter.getContainerInfo(dataContainer.getInstName());
            if (cInfo != null) {
                grpModel = cInfo.groupModel;
            }
        }

        if (defGroupBy == null || defGroupBy.trim().length() <= 0
                || grpModel == null) {
            return false;
        }

        Vector groupFields = new Vector();        
        for (; grpModel != null;) {
            String groupBy = grpModel.getFullGroupByName();
			// Example: a group-by of CUSTOMER matches a model named CUSTOMER followed by the
			// delimiter and NAME.
			if (groupBy.equals(defGroupBy)
					|| groupBy
							.startsWith(defGroupBy + AggDesc.delim)
					|| defGroupBy
							.startsWith(groupBy + AggDesc.delim)) {
				break;
			}
            grpModel = grpModel.nextToMe();
        }
       // The backward walk starts at the model the first loop stopped on, so a match found there
       // returns true at once, and no match leaves grpModel null.
       while (grpModel != null) {
        	String groupBy = grpModel.getFullGroupByName();  
        	if (groupBy.equals(defGroupBy)
					|| groupBy
							.startsWith(defGroupBy + AggDesc.delim)
					|| defGroupBy
							.startsWith(groupBy + AggDesc.delim)) {
        		return true;
        	}
            grpModel = grpModel.prevGroupModel();            
        }          
        return false;
    }
    public int getQueryIndex(JetRptDataContainer dataContainer, Group group) throws JRScheduleException, JRStopEngineException
    {
        return gtAccessor.getQueryIndex(dataContainer, group);
    }
    public int getQueryId(JetRptDataContainer dataContainer)
            throws JRScheduleException, JRStopEngineException {
        // Resolves the container and returns the GTAccessor's current query id, which callers in
        // this class treat as none when it is -1; needs gtAccessor.
        long startTime = 0;
        long endTime;
        if (JRLog.isTrace(5)) {
            startTime = System.currentTimeMillis();
        }
        JetRptDataContainer checkedContainer = checkDataContainer(dataContainer);
        int qid = -1;
        qid = gtAccessor.getCurrQueryId(checkedContainer);
        if (JRLog.isTrace(5)) {
            endTime = System.currentTimeMillis();
            JRLog.trace(5, 5225019,
                new Object[] { name(), dataContainer.getInstName(),
                    new Integer(qid), new Long(endTime - startTime).toString() });
        }
        return qid;
    }
    public int getQueryIndex(JetRptDataContainer dataContainer, int queryId)
            throws JRScheduleException, JRStopEngineException {
        // A missing accessor or an unknown query id both give -1, which is thrown as a schedule
        // exception naming the container and the query id.
        int qIndex = -1;
        long startTime = 0;
        long endTime;
        if (JRLog.isTrace(5)) {
            startTime = System.currentTimeMillis();
        }
        if (gtAccessor != null) {
            qIndex = gtAccessor.getQueryIndex(dataContainer, queryId);
        }
        if (qIndex == -1){
            throw new JRScheduleException(
                    225025, new Object[] {
                            dataContainer.getInstName(), new Integer(queryId) }, null);
        }

        if (JRLog.isTrace(5)) {
            endTime = System.currentTimeMillis();
            JRLog.trace(5, 5225021,
                    new Object[] { name(), dataContainer.getInstName(),
                    		new Integer(queryId), new Integer(qIndex),
                            new Long(endTime - startTime).toString() });
        }
        return qIndex;
    }
    protected boolean canCacheFilter(JetRptDataContainer dataContainer) {
        // Collects the engine's link or detail containers and asks whether their parameters leave
        // the container's filter cacheable.
        Vector rptSubLinks = new Vector();
        getRptSubLinkContainers(rptSubLinks);
        return canCachedParamValue(dataContainer, rptSubLinks);
    }
	
    public void getRptSubLinkContainers(List rptSubLinks) {
        // Adds the sub link container for a link engine or the detail container for a detail
        // engine, when set; other types add nothing.
        if (getType() == JRptSetEngine.ENGINE_TYPE_LINK){
            if (subLinkContainer != null) {
                rptSubLinks.add(subLinkContainer);
            }
        }else if(getType() == JRptSetEngine.ENGINE_TYPE_DETAIL){
            if (detailContainer != null) {
            	rptSubLinks.add(detailContainer);
            }
        }
    }
    
    /**
     * Returns false when a linked parameter of a sub link or detail container
     * is also used by the query of the container's data set.
     */
    public boolean canCachedParamValue(JetRptDataContainer dataContainer,
            List rptSubLinks) {
        // True when there are no link containers, the container has no data set, or its query uses
        // no parameters. Otherwise it is false as soon as a linked parameter name, upper-cased, is
        // a known parameter that the query uses. Example: a sub link on region, with the query
        // using REGION, gives false.
        if (rptSubLinks == null || rptSubLinks.size() == 0) {
            return true;
        }
        Vector paramsNeedForQuery = null;       
		JetRptDataSet jetset = (JetRptDataSet) ReportTools.getDataSet(dataContainer);
		if (jetset != null) {
			paramsNeedForQuery = 
				getRptSetEngine().getParamNamesUsedInQuery(
							jetset.getDataSourceName(), jetset.getQueryName());
		}
        if (paramsNeedForQuery == null || paramsNeedForQuery.size() == 0){
            return true;
        }
        Object linkAble = null;
        JSubLinkContainer slc = null;
        List slsInSLC = null;
        JDetailContainer dc = null;
        Map paraValuesHashMap = null;
        String paramName = null;
        for(int i = 0; i < rptSubLinks.size(); i ++){
            linkAble = rptSubLinks.get(i);
            if (linkAble instanceof JSubLinkContainer){
                slc = (JSubLinkContainer)linkAble;
                slsInSLC = slc.getSubLinks();
                for (int j = 0; j < slsInSLC.size(); j ++){
                    paramName = ((DbValueComparer)slsInSLC.get(j)).getColumnName().toUpperCase();
                    if (getParameters().containsKey(paramName)
                            && paramsNeedForQuery.contains(paramName)){
                        return false;     
                    }
                }                
            }else if (linkAble instanceof JDetailContainer){
                dc = (JDetailContainer)linkAble;
                paraValuesHashMap = dc.getParamValues();
                if (paraValuesHashMap == null || paraValuesHashMap.size() <= 0){
                	continue;
                }
                String[] paramNames = (String[])paraValuesHashMap.keySet().toArray(new String[0]);
                for(int j = 0; j < paramNames.length; j ++){
                    paramName = paramNames[j].toUpperCase();
                    if (getParameters().containsKey(paramName)
                            && paramsNeedForQuery.contains(paramName)){
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    String describe() {
		// Gives "(set instance name /display name)" followed by toString; the display name is null
		// once clearMem has dropped the template.
		String engineName = getRptSetInstName();
		String rptDispName = rptReport == null ? null : rptReport.getDisplayName();
        return "("+engineName+" /"+rptDispName+")" + this;
    }

    public String name() {
        return "[MainEngine " + describe() + "]: ";
    }
    
    /**
	 * Instantiates the given formula class and prepares the new formula.
	 */
	public JavaFormula buildJavaFormula(Class formula) throws JRScheduleException {
		// A null class or a failed instantiation is logged and leaves the formula null;
		// prepareJavaFormula then leaves it untouched, so null is returned.
		Exception exc=null;
		JavaFormula javaFormula = null;
		try {
			if(formula != null){
				javaFormula = (JavaFormula)formula.newInstance();
			}
		} catch (InstantiationException e) {
			exc = e;
		} catch (IllegalAccessException e) {
			exc = e;
		}finally{
			if(exc != null && JRLog.isError(2)){
				JRLog.error(2, exc);
			}
		}
		
		prepareJavaFormula(javaFormula);
		
		return javaFormula;
	}
    /**
     * Gets the key word of the engine.
     * 
     * @return the key word of the engine, taken from the report view center.
     */    
    public String getEngineKeyWord(){
        return this.rptViewCenter.getEngineKeyWord();
    }
    /**
     * Gets the cube query id of the crosstab's data set.
     * @param crossTab
     * @return -1 if the crosstab has no data set
     */
    public int getCubeQueryId(JetRptCTCrossTab crossTab){
        int queryId = -1 ;
        DataSet dataSet = ReportTools.getDataSet(crossTab);
        if (dataSet != null){
           String dataSetName = dataSet.getName();
           queryId = getReportSetCenter().getDataSetCenter(dataSetName).getCubeQueryId();
        }
        return queryId ;
    }
    public boolean canGetCubeCursor(JetRptDataContainer dataContainer) {
        // False when the container has no ContainerInfo.
        String containerName = dataContainer.getInstName();
        ContainerInfo cInfo = rptViewCenter.getContainerInfo(containerName);
        if (cInfo != null){
            return cInfo.isCubeAble();
        }else{
            return false;
        }
    }    
    public CubeCursor getCubeViewCursor(JetRptCTCrossTab jetRptCTCrossTab)
    		throws JRScheduleException, JRStopEngineException {
        // Needs cursorAccessor, which prepareContainer creates only when there is a cube-able
        // container.
        return cursorAccessor.getCubeViewCursor(jetRptCTCrossTab);
    }    

    private DimensionNameManager getDimensionNameManager(DataSet dataSet){
        return getReportViewCenter().getDimensionNameManager(dataSet.getName());
    }

    public String getMappingNameByDimName(DataSet ds, String dimName){
        return getDimensionNameManager(ds).getMappingNameByDimName(dimName);
    }
    
    public String getDimNameByMappingName(DataSet ds, String fieldName){
        return getDimensionNameManager(ds).getDimNameByMappingName(fieldName);
    }
    
    /**
     * Gets the value list of the given break over the groups of the given queries.
     */
	public JDbBufferData getValueList(JetRptDataContainer dataContainer, List queryId, String breakName)
		throws JRScheduleException, JRStopEngineException {
        // Uses the non-designer list and passes true for stByUser.
        return getValueList(dataContainer, queryId, breakName, false, true);
	}
    public JDbBufferData getValueList(JetRptDataContainer dataContainer, List queryId,
            String breakName, boolean isDesigner, boolean stByUser) throws JRScheduleException,
            JRStopEngineException {
        // Null for a null or empty id list. For an HDS container the branch is chosen from the
        // container's branch names: the first that equals the break's available branch, starts
        // with it plus a dot, or where either name is blank. Each query's result is waited on in
        // full, and a stop during the wait throws.
        JDbBufferData valList = null;
        if (queryId == null || queryId.size() <= 0) return valList;
        try {
            JetRptDataContainer checkedContainer = checkDataContainer(dataContainer);
            String groupName = breakName;
            if (checkedContainer != null) {
                ContainerInfo cInfo = getContainerInfo(checkedContainer
                        .getInstName());
                String branchName = "";
                int dataSetType = cInfo.dataSetType;
                if (dataSetType == ContainerInfo.DATASET_HDS) {
                    String HDSbreakName = ReportTools.getAvailableBranch(
                        breakName, cInfo.getFldToBranch(), cInfo.getFlmToBranch());
                    Vector branchNames = cInfo.getBranchNames();
                    if (branchNames != null) {
                        for (int i = 0; i < branchNames.size(); i++) {
                            branchName = (String) branchNames.elementAt(i);
                            if (branchName.startsWith(HDSbreakName + ".")
                                || branchName.equals(HDSbreakName)
                                || branchName.trim().length() == 0
                                || HDSbreakName.trim().length() == 0) {
                                break;
                            }
                        }
                    }
                }
                int querySize = queryId.size();
                Group[] groups = new Group[querySize];
                JQuery q = null;
                GroupModel gm[] = new GroupModel[querySize];
                int qid = -1;
                GroupModel model = null;
                for (int i = 0; i < querySize; i++) {
                    qid = ((Integer) queryId.get(i)).intValue();
                    q = dataEngine.getQuery(qid);
                    groups[i] = dataEngine.getResult(qid);
                    groups[i].waitWholeReady();
                    if (isStopping()) {
                        if (JRLog.isTrace(5)) {
                            JRLog.trace(5, name()
                                    + " STOP In JReportEngine.getValueList.");
                        }
                        throw new JRStopEngineException(
                                225026, new String[] { "engine is stopped when getting value list." }, null);
                    }

                    model = groups[i].getGroupModel();
                    // For HDS queries the leaf model comes from the record model's groupable for
                    // the chosen branch, falling back to the result's own leaf when there is none.
                    if (dataSetType == ContainerInfo.DATASET_HDS) {
                        LeafGroupList groupList = (LeafGroupList) ((JHDSQuery) q)
                                .getRecordModel().getGroupables()
                                .get(branchName);
                        if (groupList != null) {
                            gm[i] = groupList.getLeafModel();
                        } else {
                            gm[i] = model.getLeaf();
                        }
                    } else {
                        gm[i] = model.getLeaf();
                    }
                }
                if (isDesigner ) {
                    // isDesigner selects the original value list
                    valList = GroupTool.getOriginalValueList(groups, gm,
                            groupName, stByUser);   
                }else{
                    valList = GroupTool.getValueList(groups, gm, groupName, stByUser);
                }
            }
        }  catch (DSException e) {
            throw new JRScheduleException(225001,
                    new String[] { " DataContainer [" + dataContainer.getInstName()+"]" }, e);
        }
        return valList;
    }
    
    /**
     * Gets the query ids of the container's current groups.
     * 
     * @param dataContainer
     * @return List of queryId(Integer). <tt>null</tt> if error.
     */
    public List getCurGroupQueryIds(JetRptDataContainer dataContainer) {
        List result = null;
        try {
            dataContainer = checkDataContainer(dataContainer);
            result = gtAccessor.getQueryIds(dataContainer, false);
        } catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return result;
    }
    /**
     * Gets the query ids of the container's original groups.
     * 
     * @param dataContainer
     * @return List of queryId(Integer). <tt>null</tt> if error.
     */
    public List getOriginGroupQueryIds(JetRptDataContainer dataContainer) {
        List result = null;
        try {
            dataContainer = checkDataContainer(dataContainer);
            result = gtAccessor.getQueryIds(dataContainer, true);
        } catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return result;
    }
    
    public boolean canGetOriginGroup(String cname){
        // False before prepareRun has created a GTAccessor.
        if(gtAccessor != null){
            return gtAccessor.canGetOriginGroup(cname);
        }else{
            return false;
        }
    }
    /**
     * Gets the original query ids of the container.
     * 
     * @param dataContainer
     * @return List of queryId(Integer).
     * @throws JRScheduleException
     */
    public List getOriginQueryIds(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getOriginQueryIds(dataContainer);
    }
    /**
     * Gets the current query ids of the container.
     * 
     * @param dataContainer
     * @return List of queryId(Integer).
     * @throws JRScheduleException
     */
    public List getCurQueryIds(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getCurQueryIds(dataContainer);
    }

    /**
     * Gets the query ids of the container, from the original groups or the current ones.
     * 
     * @param dataContainer
     * @param fromOriginal
     * @return List of queryId(Integer).
     * @throws JRScheduleException
     */
    public List getQueryIds(JetRptDataContainer dataContainer, boolean fromOriginal) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getQueryIds(dataContainer, fromOriginal);
    }

    public void closeOriginGroupTrees(JetRptDataContainer rptDataContainer) throws JRScheduleException {
        // Closes the container's original group query; the container is used as passed, without
        // resolution.
        if (gtAccessor != null) {
            gtAccessor.closeGroupQuery(rptDataContainer, true);
        }
    }

    public void closeQuerys(JetRptDataContainer rptDataContainer, boolean isClose) throws JRScheduleException {
        // Resolves the container first, then closes its group query; nothing happens without a
        // GTAccessor.
        JetRptDataContainer dataContainer = checkDataContainer(rptDataContainer);
        if (gtAccessor != null) {
            gtAccessor.closeGroupQuery(dataContainer, isClose);
        }
    }

    public void closeQuerysForSelf(JetRptDataContainer rptDataContainer, boolean isClose) throws JRScheduleException {
        // Cube view cursors are closed only when isClose is false; the container is used as
        // passed.
        if (cursorAccessor != null && !isClose) {
            cursorAccessor.closeCubeViewCursor(rptDataContainer);
        }

        if (gtAccessor != null) {
            gtAccessor.closeGroupQuery(rptDataContainer, isClose);
        }

    }

    public void closeAllGroups() {
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, this.name() + "closeAllGroups() begin at:" + new Timestamp(System.currentTimeMillis()));
        }

        // Nothing to close before prepareRun has created a GTAccessor.
        if (this.gtAccessor != null) {
            this.gtAccessor.closeAllGroups();
        }

    }

    public void moveCurGroupToOriginal(String ds_containerName) {
        // Ignored without a GTAccessor.
        if (gtAccessor != null) {
            gtAccessor.moveCurGroupToOriginal(ds_containerName);
        }
    }

    public void freeCurrentGroupResource(JetRptDataContainer rptDataContainer) {
        // Outside DHTML, frees the buffers of the container's current group query, but only when
        // the container does not inherit data, is filtered or is not cached. The group buffer's
        // memory is recorded as a peak before closing. For a non-cached container the base raw
        // query is closed too, after the buffers of descendant containers that share it. Errors
        // are logged.
        if (JRLog.isTrace(5)) {
            String method = this.name();
            long l = System.currentTimeMillis();
            JRLog.trace(5, "" + method + "\t... freeCurrentGroupResource...begin at: " + new Timestamp(l) + " , rptDataContainer =  " + rptDataContainer.getInstName());
        }
        int curQID = -1;
        try {
            if (gtAccessor != null && !isDHTML()) {
                JetRptDataContainer dataContainer = checkDataContainer(rptDataContainer);
                if (dataContainer != null) {
                    curQID = gtAccessor.getCurrQueryId(dataContainer);
                    if (curQID != -1) {
                        int rQID = -1;
                        ContainerInfo info = getContainerInfo(dataContainer.getInstName());
                        if (!dataContainer.dataInherit.get() || hasFilterInfo(dataContainer)
                                || hasFilterInfoForAction(dataContainer) || !info.isCache()) {
                            JQuery query = dataEngine.getQuery(curQID);
                            if (query instanceof JGroupQuery) {
                                rQID = ((JGroupQuery) query).getBaseId();
                            }

                            int maxGMemUsed = info.getMaxGSize();
                            DataCacheInfo dataCacheInfo = dataEngine.getDataCacheInfo(curQID);
                            int curGMemUsed = 0;
                            if (dataCacheInfo != null)
                                curGMemUsed = dataCacheInfo.getUsedMemory();
                            // Keeps the larger of the recorded and current use: a recorded 500
                            // with 800 in use stores 800.
                            if (curGMemUsed > maxGMemUsed)
                                info.setMaxGSize(curGMemUsed);
                            IntVector sameGIds = gtAccessor.closeDataBuffer(rptDataContainer, curQID, rQID);

                            // The container no longer has a current query.
                            info.setCurrQid(-1);


                            if (rQID != -1) {
                                if (!info.isCache()) {
                                    int maxRMemUsed = info.getMaxRSize();
                                    int curUsedRMem = dataEngine.getDataCacheInfo(rQID).getUsedMemory();
                                    if (curUsedRMem > maxRMemUsed)
                                        info.setMaxGSize(curUsedRMem);
                                    // Descendant buffers sharing the raw query are closed before
                                    // the raw query itself.
                                    if (sameGIds != null && sameGIds.size() > 0) {
                                        freePosterityGroupResourceBy(rptDataContainer, sameGIds, rQID);
                                    }
                                    gtAccessor.closeLocalRQueryByRawId(rQID);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "Free Current Group Resource error! for dataContainer[ " + rptDataContainer.getInstName()
                        + "]", e);
            }
        }
        if (JRLog.isTrace(5)) {
            String method = this.name();
            long l = System.currentTimeMillis();
            JRLog.trace(5, "" + method + "\t... freeCurrentGroupResource end at: " + new Timestamp(l) + " , rptDataContainer =  " + rptDataContainer.getInstName() + ", currQid = " + curQID);
        }

    }

    /**
     * In each inheriting and cached child container, closes every current query whose id is in
     * sameGIds. Each closeDataBuffer result replaces sameGIds, and the walk ends once it is empty.
     */
    private void freePosterityGroupResourceBy(JetRptDataContainer rptDataContainer, IntVector sameGIds, int rQID) {
        String rcName = rptDataContainer.getInstName();
        if (JRLog.isTrace(5)) {
            String method = this.name();
            long l = System.currentTimeMillis();
            JRLog.trace(5, "" + method + "\t... freePosterityGroupResourceBy begin at: " + new Timestamp(l) + " , root rptDataContainer =  " + rcName + ", gIdsWithSameRid = " + sameGIds + ", rid = " + rQID);
        }
        String dcNames[] = rptViewCenter.getChildrenDataContainerNames(rcName);
        Object rQueryRaw = null;
        Object rQueryLoc = null;
        ContainerInfo info;
        for (int i = 0; i < dcNames.length; i++) {
            info = getContainerInfo(dcNames[i]);
            if (info != null) {
                JetRptDataContainer rptContainer = info.getContainer();
                if (rptContainer.dataInherit.get() && info.cache) {
                    List curQids = gtAccessor.getCurQueryIds(rptContainer);
                    if (curQids != null) {
                        for (int j = 0; j < curQids.size(); j++) {
                            int obj = ((Integer) curQids.get(j)).intValue();
                            if (sameGIds.contains(obj)) {
                                sameGIds = gtAccessor.closeDataBuffer(rptContainer, obj, rQID);
                                if (sameGIds.size() == 0)
                                    return;
                            }
                        }
                    }
                }
            }
        }
    }

    public void freeGroupResource(JetRptDataContainer rptDataContainer, int qID) {
        if (JRLog.isTrace(5)) {
            String method = this.name();
            JRLog.trace(5, "" + method + "\t... freeGroupResource..."
                    + " , rptDataContainer =  " + rptDataContainer.getInstName() + ", queryId = " + qID);
        }

        // Same accounting as freeCurrentGroupResource for one given query id, but without the
        // inheritance, filter and cache conditions and without the descendant scan.
        try {
            if (gtAccessor != null && !isDHTML()) {
                int rQID = -1;
                ContainerInfo info = getContainerInfo(rptDataContainer.getInstName());
                JQuery query = dataEngine.getQuery(qID);
                if (query instanceof JGroupQuery) {
                    rQID = ((JGroupQuery) query).getBaseId();
                }
                int maxGMemUsed = info.getMaxGSize();
                int curGMemUsed = dataEngine.getDataCacheInfo(qID).getUsedMemory();
                if (curGMemUsed > maxGMemUsed)
                    info.setMaxGSize(curGMemUsed);
                gtAccessor.closeDataBuffer(rptDataContainer, qID, rQID);

                if (rQID != -1) {
                    if (!info.isCache()) {
                        int maxRMemUsed = info.getMaxRSize();
                        int curUsedRMem = dataEngine.getDataCacheInfo(rQID).getUsedMemory();
                        if (curUsedRMem > maxRMemUsed)
                            info.setMaxGSize(curUsedRMem);
                        gtAccessor.closeLocalRQueryByRawId(rQID);
                    }
                }
            }

        } catch (Exception e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, "Free Group Resource error! for dataContainer[ " + rptDataContainer.getInstName()
                        + "]", e);
            }
        }

    }

    public void freeGroupResource(JetRptDataContainer rptDataContainer, Group group) {
        // The group argument is not read; the container's current group is freed.
        freeCurrentGroupResource(rptDataContainer);
    }

    public void stop() {
        // Signals stop in this order: the stop flag first, so waiters and the run's checks see it;
        // then a main engine's communicator, the stream engine, shared and then exclusive sub
        // engines, and the group accessor; finally the grouping thread is interrupted. A
        // SecurityException from interrupt drops the thread reference.
        JReportEngine engine = this;
        setStopFlag();
        long l = 0L;
        if (JRLog.isTrace(5)) {
            l = System.currentTimeMillis();
            JRLog.trace(5, engine.name() + " Stop In JReportEngine!!! Begin at:" + new Timestamp(l));
        }

        if (!(engine instanceof JSubReportEngine) && engine.communicator != null) {
            engine.communicator.setBeStopping(true);
        }

        if (engine.streamEngine != null) {
            engine.streamEngine.stop();
        }

        if (engine.rptViewCenter != null) {
            JSubRptSetEngine[] shareSubEngines = engine.rptViewCenter.getSharedSubEngines();
            int i;
            if (shareSubEngines == null) {
                i = 0;
            } else {
                i = shareSubEngines.length;
            }

            int j;
            for (j = 0; j < i; ++j) {
                if (shareSubEngines[j] != null) {
                    shareSubEngines[j].stop();
                    if (JRLog.isTrace(5)) {
                        JRLog.trace(5, engine.name() + " Stop share SubRptSetEngines: " + shareSubEngines[j]
                                + ", in JReportEngine!!! Begin at:" + new Timestamp(System.currentTimeMillis()));
                    }
                }
            }

            JSubReportEngine[] subEngines = engine.rptViewCenter.getExclusiveSubEngines();
            if (subEngines == null) {
                j = 0;
            } else {
                j = subEngines.length;
            }

            for (int k = 0; k < j; ++k) {
                if (subEngines[k] != null) {
                    subEngines[k].stop();
                }
            }
        }

        if (engine.gtAccessor != null) {
            engine.gtAccessor.stopRunning();
        }
        if (engine.groupEngine != null) {
            try {
                engine.groupEngine.interrupt();
            } catch (SecurityException se) {
                if (JRLog.isTrace(2)) {
                    JRLog.trace(2, "can not stop groupEngine started by JReportEngine");
                }
                engine.groupEngine = null;
            }
        }
        if (JRLog.isTrace(5)) {
            long l1 = System.currentTimeMillis();
            String method = engine.name();
            JRLog.trace(5, 5225010, new Object[]{method, (new Long(l1 - l)).toString()});
            JRLog.trace(5, engine.name() + "Stop In JReportEngine!!! End at:" + new Timestamp(System.currentTimeMillis()));
        }

    }

    public void stopLayoutOnly() {
        // Stops only the stream engine; no flags change, so waitFinished is not woken by this.
        if (JRLog.isTrace(5)) {
            String method = this.name();
            JRLog.trace(5, "" + method + "\t... stopLayoutOnly() begin at:" + new Timestamp(System.currentTimeMillis()));
        }

        if (this.streamEngine != null) {
            this.streamEngine.stop();
        }

    }

    public void clear() {
        // Under lock, clears shared and exclusive sub engines, discards both accessors and stops a
        // live grouping thread, then clears the stop flag so the engine can start again.
        JReportEngine engine = this;
        synchronized (engine.lock) {
            long l = 0L;
            if (JRLog.isTrace(5)) {
                l = System.currentTimeMillis();
                JRLog.trace(5, engine.name() + " Clear In JReportEngine!!! Begin at:" + new Timestamp(l));
            }

            if (engine.rptViewCenter != null) {
                JSubRptSetEngine[] shareSubEngines = engine.rptViewCenter.getSharedSubEngines();
                int i;
                if (shareSubEngines == null) {
                    i = 0;
                } else {
                    i = shareSubEngines.length;
                }

                int j;
                for (j = 0; j < i; ++j) {
                    if (shareSubEngines[j] != null) {
                        shareSubEngines[j].clear();
                        if (JRLog.isTrace(5)) {
                            JRLog.trace(5, engine.name() + " Clear share SubRptSetEngines: " + shareSubEngines[j]
                                    + ", in JReportEngine!!! Begin at:" + new Timestamp(System.currentTimeMillis()));
                        }
                    }
                }

                JSubReportEngine[] subEngines = engine.rptViewCenter.getExclusiveSubEngines();
                if (subEngines == null) {
                    j = 0;
                } else {
                    j = subEngines.length;
                }

                for (int k = 0; k < j; ++k) {
                    if (subEngines[k] != null) {
                        subEngines[k].clear();
                    }
                }
            }

            if (engine.gtAccessor != null) {
                engine.gtAccessor.clearMem();
                engine.gtAccessor = null;
            }
            if (engine.cursorAccessor != null) {
                engine.cursorAccessor.closeAllCubeViewCursor();
                engine.cursorAccessor = null;
            }

            if (engine.groupEngine != null && engine.groupEngine.isAlive()) {
                engine.groupEngine.stop();
            }

            // Done last, so isStopping turns false only after everything is torn down.
            engine.clearStopFlag();

            if (JRLog.isTrace(5)) {
                JRLog.trace(5, engine.name() + " Clear In JReportEngine!!! End at:" + new Timestamp(System.currentTimeMillis()));
            }

            if (JRLog.isTrace(5)) {
                long l1 = System.currentTimeMillis();
                String method = engine.name();
                JRLog.trace(5, 5225009, new Object[]{method, (new Long(l1 - l)).toString()});
            }

        }

    }

    public void clearMem() {
        // Releases everything the engine holds. canUsed is set false in finally, so the engine
        // stays unusable even when cleanup throws, which is logged. Only a main engine also
        // releases the communicator, the stream engine and the shared data source table; sub
        // engines skip those.
        JReportEngine engine = this;
        synchronized (engine.lock) {
            if (!engine.canUsed) {
                return;
            }

            long l = 0L;
            if (JRLog.isTrace(5)) {
                l = System.currentTimeMillis();
                JRLog.trace(5, engine.name() + " ClearMem In JReportEngine!!! Begin at:" + new Timestamp(System.currentTimeMillis()));
            }

            try {
                if (cpuToken != null) {
                    // Gives the CPU token back before anything else is released.
                    cpuToken.release(engine);
                }
                if (engine.subLink != null) {
                    engine.subLink.clear();
                }

                engine.currentRecord = null;
                engine.currentGroup = null;


                vecSubReports.clear();
                engine.javaFormula = null;

                // Template and universe are dropped here, so describe shows a null display name
                // from now on.
                rptReport = null;

                universe = null;
                if (!(engine instanceof JSubReportEngine)) {
                    if (engine.communicator != null) {
                        if (JRLog.isTrace(5)) {
                            long l1 = System.currentTimeMillis();
                            JRLog.trace(5, engine.name() + " call communicator.clearMem()!!! In JReportEngine.clearMem() Begin at:" + new Timestamp(l1) + ", communicator is: " + engine.communicator);
                        }

                        engine.communicator.clearMem();
                        engine.communicator = null;
                    }

                    if (engine.streamEngine != null) {
                        if (JRLog.isTrace(5)) {
                            long l1 = System.currentTimeMillis();
                            JRLog.trace(5, engine.name() + " call streamEngine.clearMem()!!! In JReportEngine.clearMem() Begin at:" + new Timestamp(l1) + ", streamEngine is: " + engine.streamEngine);
                        }

                        engine.streamEngine.clearMem();
                        engine.streamEngine = null;
                    }
                    if (engine.runtimeDataSourceInfo != null) {
                        engine.runtimeDataSourceInfo.clear();
                    }
                }


                if (engine.gtAccessor != null) {
                    engine.gtAccessor.clearMem();
                    engine.gtAccessor = null;
                }
                if (engine.cursorAccessor != null) {
                    engine.cursorAccessor.closeAllCubeViewCursor();
                    engine.cursorAccessor = null;
                }


                // The thread group is destroyed only when it still exists and has no active
                // threads; the reference is dropped either way.
                if (engine.engineThreadGroup != null) {
                    if (!engine.engineThreadGroup.isDestroyed() && engine.engineThreadGroup.activeCount() == 0) {
                        engine.engineThreadGroup.destroy();
                    }

                    engine.engineThreadGroup = null;
                }

                if (engine.groupEngine != null && engine.groupEngine.isAlive()) {
                    engine.groupEngine.stop();
                    engine.groupEngine = null;
                }
            } catch (Throwable ee) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, ee);
                }
                return;
            } finally {
                engine.canUsed = false;

                if (JRLog.isTrace(5)) {
                    long l1 = System.currentTimeMillis();
                    String method = engine.name();
                    JRLog.trace(5, 5225008, new Object[]{method, (new Long(l1 - l)).toString()});
                    JRLog.trace(5, method + " ClearMem In JReportEngine!!! End at:" + new Timestamp(l1));
                }

            }
        }
    }

    // Resets the stopping flag and wakes up threads waiting on waitFinishLock.
    private void clearStopFlag() {
        synchronized (waitFinishLock) {
            isStopping = false;
            if (JRLog.isTrace(5)) {
                String method = this.name();
                JRLog.trace(5, method + " clearStopFlag() In JReportEngine!!!, isStopping is " + isStopping);
            }
            waitFinishLock.notifyAll();
        }
    }

    public Thread[] getAllThreads() {
        // Gathers the engine's grouping threads, the stream engine's threads and, recursively,
        // every sub engine's threads; duplicates are not removed.
        List lsThread = new ArrayList();
        int i;
        int j;
        if (threadGroup != null) {
            for (i = 0; i < threadGroup.size(); i++) {
                lsThread.add(threadGroup.get(i));
            }
        }

        if (streamEngine != null) {
            Thread[] ts = streamEngine.getAllThreads();
            if (ts == null) {
                i = 0;
            } else {
                i = ts.length;
            }
            for (j = 0; j < i; j++) {
                lsThread.add(ts[j]);
            }
        }

        if (rptViewCenter != null) {
            JSubReportEngine[] engines = rptViewCenter.getAllSubReportEngine();
            if (engines == null) {
                i = 0;
            } else {
                i = engines.length;
            }
            for (j = 0; j < i; j++) {
                if (engines[j] != null) {
                    Thread[] ts = engines[j].getAllThreads();
                    int count;
                    if (ts == null) {
                        count = 0;
                    } else {
                        count = ts.length;
                    }

                    for (int k = 0; k < count; k++) {
                        lsThread.add(ts[k]);
                    }
                }
            }
        }

        return (Thread[]) lsThread.toArray(new Thread[0]);
    }

    public void getReportEngineInfo(ReportEngineInfo info) {
        // Fills info with the grouping threads, engine id and view name, plus stream and export
        // engine info when those exist.
        if (threadGroup != null) {
            info.setAllThreads((Thread[]) threadGroup.toArray(new Thread[0]));
        }

        info.setEngineID(id);
        info.setEngineName(getRptViewName());
        if (streamEngine != null) {
            StreamEngineInfo stInfo = new StreamEngineInfo();
            streamEngine.getStreamEngineInfo(stInfo);
            info.setStreamEngineInfo(stInfo);
        }

        if (communicator != null) {
            ExportEngineInfo eInfo = new ExportEngineInfo();
            communicator.getExportEngineInfo(eInfo);
            info.setExportEngineInfo(eInfo);
        }

    }

    public int getLimitedRecNum() {
        return getRptSetEngine().getLimitedRecNum();
    }

    /**
     * Engine type of the report set engine; the link and detail types turn on the sub link and
     * master-detail filter paths in this class.
     */
    public int getType() {
        return getRptSetEngine().getType();
    }

    public JReportEngine getMainReportEngine() {
        // A sub engine's report set engine must be a JSubRptSetEngine, whose main view engine is
        // returned; a main engine returns itself.
        Object mainEngine = null;
        if (this instanceof JSubReportEngine) {
            JSubRptSetEngine subSetEngine = (JSubRptSetEngine) this.getRptSetEngine();
            mainEngine = subSetEngine.getMainViewEngine();
        } else {
            mainEngine = this;
        }

        return (JReportEngine) mainEngine;
    }

    public String[] getParamNameList(JetRptDataContainer dataContainer) {
        // Only section objects and new tables have parameter names; other containers, and
        // containers whose parse engine is missing or holds no parameters, give null.
        String[] paramNames = null;
        if (!(dataContainer instanceof JetRptSectionObject) && !(dataContainer instanceof JetRptNewTable)) {
            return null;
        } else {
            try {
                JetRptDataContainer dataC = checkDataContainer(dataContainer);
                if (dataC != null) {
                    ContainerInfo containerInfo = getContainerInfo(dataC.getInstName());
                    MappingFldsParseTool mappingfldsParseEngine = containerInfo.getParseEngine();
                    if (mappingfldsParseEngine != null) {
                        Set paramset = mappingfldsParseEngine.getParamsBuff().keySet();
                        if (paramset != null && paramset.size() > 0) {
                            paramNames = (String[]) paramset.toArray(new String[0]);
                        }
                    }
                }
            } catch (JRScheduleException e) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, e);
                }
            }

            return paramNames;
        }
    }

    public int getSortMemorySize() {
        return getRptSetEngine().getSortMemorySize();
    }

}
