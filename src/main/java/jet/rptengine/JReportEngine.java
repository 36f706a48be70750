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

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker
{
	/**
	 * LAYOUT and GROUP form one flag set, while MAINRPT, SUBRPT and DATAOBJ form another. Values
	 * repeat across the two sets (LAYOUT and MAINRPT are both 0x1), so a mask is meaningful only
	 * within its own set.
	 */
	public static final int	LAYOUT	= 0x1;
	public static final int	GROUP	= 0x10;
	public static final int	MAINRPT	= 0x1;
	public static final int	SUBRPT	= 0x10;
	public static final int	DATAOBJ = 0x100;

	public StreamEngine			streamEngine;
	/**
	 * Field for engine communicator
	 */
	public JCommunicator		communicator;

	protected Vector			listeners;

	protected Hashtable			htLocalRawDataQuerys	= new Hashtable();

	protected JRecord			currentRecord;
	protected Group				currentGroup;

	int							dataSetHds				= 0;
	protected Thread			groupEngine;

	protected ArrayList			threadGroup;
	int							unknownDataSet;
	Locale						locale;
	String						encoding;
	TimeZone					timeZone;
	String						clientName;
	ThreadGroup					engineThreadGroup;
	PageACL						pageACL;
    static CPUToken 			cpuToken;
    boolean						__sys__MODIFIEDDATE	= true;
    int							__sys__MODIFIEDTIME	= -1;
    long						__sys__USERNAME		= 0;
    Vector						activeCount;
    Vector						add;
    int 						addDbField;
	JetRptReportPanel 			reportPanel;
	Hashtable					addMappingNames;

	private IntKeyHashtable		addReportEngine		= new IntKeyHashtable();
	private IntKeyHashtable		afterInitParameter	= new IntKeyHashtable();
	public Hashtable			fldToX;

	protected boolean			reRun				= false;
	protected boolean			reRunSave			= false;
	protected boolean			bInitRun			= false;
	private LinkInfo			linkInfo			= null;
	private JSubLinkContainer	subLinkContainer	= null;
	private MasterDetailInfo	masterDetailInfo	= null;
	private JDetailContainer	detailContainer		= null;

	protected SubLinkProcessor	subLinkProcessor	= null;
	protected GTAccessor		gtAccessor			= null;
	protected CubeCursorAccessor	cursorAccessor		= null;

	private JFieldValueNLSManager fieldNLSManager = null;
	protected final Object		lock				= new Object();
	protected boolean			canUsed				= true;
	protected Clocker			t					= new Clocker();
	private boolean				buildReportTree 	= false;
	private	Hashtable			runtimeDataSourceInfo	= new Hashtable();
	/**
	 * The default of 5 equals Thread.NORM_PRIORITY.
	 */
	volatile int		threadPriority	= 5;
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
	Hashtable					canGetGroupQuery;
	private boolean canGetOriginGroup= false;
	protected boolean	bRestart = false;
	ReportViewRuntimeInfo viewRuntimeInfo = null;
	boolean checkDAG1 = false;

	/**
	 * engine pipe end flag
	 */
	private boolean	endFlag=false;
	private boolean	checkToken			= false;

	public JReportEngine()
	{
	}

	public JReportEngine(String query, String catalog) throws ReadFailureException, UniverseFileException
	{
	}

	public JReportEngine(JetUUniverse anUniverse, JetRptReportPanel report)
	{
		super(anUniverse, (JetRptReport) report);

		// The shared static token is checked only when __sys__MODIFIEDDATE is false.
		// __sys__MODIFIEDTIME becomes 1 only after a check and otherwise stays -1.
		if (!__sys__MODIFIEDDATE)
		{
			cpuToken.checkToken(this, 0L, true);
			__sys__MODIFIEDTIME = 1;
		}

		__sys__USERNAME  = System.currentTimeMillis();
		String identify = name();
		if (JRLog.isTrace(5))
	  		JRLog.trace(5, 5225014, new Object[]{identify, new Boolean(singleThread)});

		engineThreadGroup = new ThreadGroup("report thread group");

	}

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

		// A single-threaded engine gets no thread group, so engineThreadGroup stays null.
		// setPriority relies on this.
		if (!singleThread)
			engineThreadGroup = new ThreadGroup("report thread group");
	}

	public JReportEngine(JetUUniverse anUniverse, JetRptReportPanel report, boolean singleThread,
		CPUToken token)
	{
		super(anUniverse, (JetRptReport) report, singleThread);

		// With a null token, no check is made and the static token is left as it is.
		if (token != null)
		{
			setToken(token);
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

	public Locale getLocale()
	{
		// This returns the report set engine's locale, not the value stored by setLocale.
		// getEncoding and getTimeZone behave the same way.
		return getRptSetEngine().getLocale();
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public String getEncoding()
	{
		return getRptSetEngine().getEncoding();
	}

	public void setTimeZone(TimeZone tz)
	{
		timeZone = tz;
	}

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

	public void setPriority(int priority)
	{
		// This guard keeps a single-threaded engine from touching its null thread group.
		// ThreadGroup.setMaxPriority ignores values outside MIN_PRIORITY..MAX_PRIORITY and caps
		// them at the parent group's maximum.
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

	public boolean hasSecurity()
	{
		// This collects every data container under the report. Only section objects and new tables
		// are checked, and the first secured one returns true.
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
		if (listeners == null)
			listeners = new Vector(3);

		// A listener equal to one already registered is not added again.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeListener(EngineErrorListener listener)
	{
		if (listeners != null)
		{
			// The listener list is set to null once it is empty, so getListeners returns null
			// rather than an empty Vector.
			listeners.removeElement(listener);
			if (listeners.size() == 0)
				listeners = null;
		}

		// This clears every listener on the stream engine, not just the one passed in.
		if (streamEngine != null)
			streamEngine.removeAllListeners();
	}

	public void removeAllListeners()
	{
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
		// The value is stored even when no thread is running or when the thread rejects it.
		// Thread.setPriority throws for values outside 1..10, and that is caught and logged below.
		threadPriority = aPriority;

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

	 	// Only the error and to-stream flags are cleared. isStopping and endFlag keep their
	 	// values.
	 	synchronized (waitFinishLock)
	 	{
	 		errorFlag = false;
	 		toStreamFlag = false;
			if (JRLog.isTrace(5)) {
	 			String identify = name();
		 		JRLog.trace(5, identify + " initEngineFlag() In JReportEngine!!!, "
		 					+"errorflag is "+errorFlag+", tostreamflag is "+toStreamFlag);
	 		}
			// This wakes any waitFinished caller so it rechecks the flags. Every flag setter below
			// does the same under this lock.
			waitFinishLock.notifyAll();
		}
	 }

	 public void setErrorFlag()
	 {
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
			 		// Each wake-up rechecks the flags, so a spurious wake-up or an unrelated
			 		// notifyAll puts the thread back to waiting. The loop ends once the engine is
			 		// stopping, has failed, or has handed over to the stream engine.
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
				 		// waitFinishLock stays held during this call, so setEngFlag and the other
				 		// flag setters block until the stream engine's wait returns.
				 		streamEngine.waitFinished();
				 		if (JRLog.isTrace(5)) {
				 			JRLog.trace(5, identify + " end to call streamEngine.waitFinished()"
				 				+" In JReportEngine.waitFinished()!!!");
				 		}
				 		// wait JReportEngine.submit() finished
				 		if (JRLog.isTrace(5))
				 			JRLog.trace(5, identify + " begin to wait JReportEngine.submit()finish"
				 			+" In JReportEngine.waitFinished()!!!");
				 		// After the stream engine finishes, this waits for endFlag as well, which
				 		// only setEngFlag sets.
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
	 	long timeBegin=0L;
	 	String identify = "";
	 	if (JRLog.isTrace(5))
	 	{
	 		timeBegin=System.currentTimeMillis();
	 		identify = name();
	 		JRLog.trace(5, identify + " isEngineFinished In JReportEngine!!! "
							+"Begin at:"+(new Timestamp(timeBegin)));
	 	}
		// The flags are read without waitFinishLock. Stop or error always counts as finished, even
		// after a hand-over to the stream engine.
		if (!isStopping && !errorFlag)
		{
			// After a hand-over, the engine counts as finished only when the stream engine has
			// finished and endFlag is set. Without a hand-over it is still running.
			if (toStreamFlag && streamEngine != null )
			{
				boolean bStreamFinish = streamEngine.isEngineFinished();
				if (bStreamFinish)
				{
					if (JRLog.isTrace(5))
						JRLog.trace(5, identify + " JReportEngine.isEngineFinished() return! "
									+"(streamEngine.isEngineFinished() is true, then judge by the status for JReportEngine.submit(), "+"bEnd = "+endFlag);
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

     public synchronized void updateRptTemplate(JetRptReport rptReport)
	 {
		int refreshState = 0;
		// The template is compared by reference. Passing the same object again skips the
		// re-resolution.
		if (this.rptReport != rptReport)
		{
			this.rptReport = rptReport;
			refreshState = 1;
		}

		if (refreshState != 0)
		{
			getSubRptParamAuto();
		}
	}

     /**
	  *	resolve the container, section and sub report objects against the current report template
	  */
	 private void getSubRptParamAuto()
	 {
		if (rptViewCenter != null)
		{
			// resolve container sections and its formulas
			String[] names = rptViewCenter.getAllDataContainerNames();
			Hashtable hashtable = new Hashtable();
			for (int i = 0; i < names.length; i++)
			{
				// The table is shared by all lookups for one container and emptied before the next
				// container starts.
				hashtable.clear();
				String conName = names[i];
				ContainerInfo containerInfo = rptViewCenter.getContainerInfo(conName);
				if (containerInfo != null)
				{
					JetRptDataContainer jetRptDataContainer = containerInfo.getContainer();
					// A null container name is passed as null to resolveInstance.
					JetRptDataContainer dataContainer = (JetRptDataContainer) resolveInstance(rptReport,
							(jetRptDataContainer == null ? null : jetRptDataContainer.getInstName()), hashtable);
					containerInfo.setContainer(dataContainer);

					JetRptDataContainer parentContainer = containerInfo.getParentContainer();
					containerInfo.setParentContainer((JetRptDataContainer) resolveInstance(rptReport,
							(parentContainer == null ? null : parentContainer.getInstName()), hashtable));

					Hashtable formula2SectionHt = containerInfo.getFormulaToSection();
					Object formulaForSectionVal = null;
					Hashtable tempHt = new Hashtable();
					Enumeration enumer = formula2SectionHt.keys();
					while (enumer.hasMoreElements())
					{
						Object fldFormula = enumer.nextElement();
						Object sectionVal = formula2SectionHt.get(fldFormula);
						// Vectors of sections are updated in place, entry by entry, and null
						// entries are skipped. A single section object is replaced instead.
						if (sectionVal instanceof Vector)
						{
							Vector vec = (Vector) sectionVal;
							for (int j = 0; j < vec.size(); j++)
							{
								JetObject sectionObj = (JetObject) vec.elementAt(j);
								// Sections are looked up inside their resolved container, not
								// across the whole report.
								if (sectionObj != null)
									vec.setElementAt(resolveInstance(dataContainer,
											sectionObj.getInstName(), hashtable), j);
							}
							formulaForSectionVal = sectionVal;
						}
						else if (sectionVal instanceof JetObject)
						{
							formulaForSectionVal = resolveInstance(dataContainer,
									((JetObject) sectionVal).getInstName(), hashtable);
						}

						if (formulaForSectionVal != null)
						{
							tempHt.put(fldFormula, formulaForSectionVal);
						}

						containerInfo.formulaToSection = tempHt;
					}

					FormulaQueue queue = rptViewCenter.getFormulaQueue(conName);
					if (queue != null)
					{
						resolveSectionQueue(dataContainer, queue.getSectionQueue(), hashtable);
					}
				}
			}
		}

		// Sub report objects are resolved against the whole report, without the lookup table. Null
		// entries are left as they are.
		for (int i = 0; i < vecSubReports.size(); i++)
		{
			JetObject dataObj = (JetObject) vecSubReports.elementAt(i);
			if (dataObj != null)
			{
				vecSubReports.set(i, (JetRptDataContainer) resolveInstance(rptReport,
						dataObj.getInstName(), null));
			}
		}
		resolveSectionQueue(rptReport, fldSummaries, null);
		resolveSectionQueue(rptReport, chartSummaries, null);
		// Sections are refreshed only after every container, sub report and summary has been
		// resolved.
		refreshSections();
	}

}
