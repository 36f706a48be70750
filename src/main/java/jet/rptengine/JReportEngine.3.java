package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBuffer;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.datastream.Communicator;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.accessor.group.IGlobalVariableScopeImpl;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.SubLinkProcessor;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.HashVector;
import jet.util.IntVector;
import jet.util.JFieldValueNLSManager;
import jet.util.tokenChecker;

/**
 * Runs the report pipeline for a main report or a subreport: prepares data containers, then runs
 * the group stage inline or on its own thread. A single lock serializes restarts.
 */
public class JReportEngine extends JEngineInitializer
    implements ReportEngine, Runnable, EngineInfo, tokenChecker
{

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
     * Each isStopping() check below returns quietly after logging, so a stop during any
     * preparation step skips the rest without reaching the error handler.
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
            if(!tokenChecked)
            {
                // CPU token accounting happens only when tokenChecked is false, and it defaults to
                // true. tokenState is 1 while preparation holds the token and -1 once the elapsed
                // time has been reported.
                cpuToken.checkToken(this, 0L, true);
                tokenState = 1;
                tokenStartMillis = System.currentTimeMillis();
            }
            currentRecord = null;
            groupEngine = null;
            JetRptSystemVariable sysInfo = getSystemVariable();
            sysInfo.setUserName(getUserName());
            sysInfo.setModifiedDate(getModifiedDate());
            // Only the main engine clears the data source map and prepares subreports. Subreports
            // are handed the same map, so its prepareRun must run first: theirs only add data
            // source names it does not hold yet.
            if(!(this instanceof JSubReportEngine))
            {
                runtimeDataSourceInfos.clear();
                prepareRun();
                JSubReportEngine aSubReportEngine[] = rptViewCenter.getAllSubReportEngine();
                int subReCount = aSubReportEngine != null ? aSubReportEngine.length : 0;
                for(int k = 0; k < subReCount; k++)
                {
                    if(aSubReportEngine[k] == null)
                        continue;
                    aSubReportEngine[k].setRuntimeDataSourceInfo(runtimeDataSourceInfos);
                    aSubReportEngine[k].prepareRun();
                    // bRestart is set to true by restart(), so subreports learn whether this run
                    // reuses an earlier one.
                    aSubReportEngine[k].setRestart(bRestart);
                }

            }
            refreshParamValuesUsingRptFilter();
            // Built after refreshParamValuesUsingRptFilter so the processor sees the refreshed
            // parameter values.
            subLinkProcessor = new SubLinkProcessor(getParameters());
            if(isStopping())
            {
                if(JRLog.isError(2))
                    JRLog.error(2, new JRStopEngineException());
                return;
            }
            String containers[] = rptViewCenter.getAllDataContainerNames();
            for(int j = 0; j < containers.length; j++)
                prepareContainer(containers[j], false);

            // The accessor exists only if some container was found cube-able. Only subreport
            // engines submit before init.
            if(cursorAccessor != null)
            {
                if(this instanceof JSubReportEngine)
                    cursorAccessor.submit();
                cursorAccessor.init();
            }
            // Stops the preparation-phase clock started above and reports the elapsed milliseconds
            // with the token.
            if(!tokenChecked)
            {
                timeElapsed = System.currentTimeMillis() - tokenStartMillis;
                cpuToken.checkToken(this, timeElapsed, false);
                tokenState = -1;
            }
            if(isStopping())
            {
                if(JRLog.isError(2))
                    JRLog.error(2, new JRStopEngineException());
                return;
            }
            // In single-thread mode run() executes on the caller's thread. Otherwise a new thread
            // named "<caller thread name> databuffer" runs it, and runReport returns at once.
            if(singleThread)
            {
                run();
            } else
            {
                groupEngine = new Thread(this, (new StringBuffer()).append(Thread.currentThread().getName()).append(" ").append("databuffer").toString());
                try
                {
                    // Failing to set the priority is logged and not fatal; the thread still
                    // starts.
                    groupEngine.setPriority(threadPriority);
                }
                catch(Throwable t)
                {
                    if(JRLog.isError(3))
                        JRLog.error(3, t);
                }
                if(JRLog.isTrace(5))
                    JRLog.trace(5, (new StringBuffer()).append(name()).append("\tJReportEngine set thread priority to self thread: ").append(threadPriority).toString());
                groupEngine.start();
                if(threadGroup == null)
                    threadGroup = new ArrayList();
                // Started threads are kept in threadGroup, created on first use.
                threadGroup.add(groupEngine);
            }
        }
        catch(Throwable t)
        {
            // On any failure the report level is set to 4 and the engine stopped. Only the main
            // engine faults the communicator. Every registered listener is then told with the same
            // message.
            setErrorFlag();
            if(JRLog.isError(1))
                JRLog.error(1, t);
            try
            {
                rptReport.setLevel(4);
            }
            catch(UserException e)
            {
                if(JRLog.isError(2))
                    JRLog.error(2, e);
            }
            stop();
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
     * Computes the per-run state of one data container: its JavaFormula, whether a query is
     * needed, caching flags and record-level filters. Unknown or null names are ignored.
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
                // A subreport reuses the container's JavaFormula only while the subreport instance
                // name matches the stored sublink key. On a change the key is updated and a new
                // formula is built. After prepareRun the key is null, so the first call always
                // rebuilds.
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
                if(jf == null && dataSourceName != null)
                {
                    RuntimeDataSourceInfo rdsi = (RuntimeDataSourceInfo)runtimeDataSourceInfos.get(dataSourceName);
                    jf = buildJavaFormula(rdsi.getJavaFormulaClass());
                    // Scope 0 is shared by every container on the same data source. Scope 1 is new
                    // for each container. Two containers on one data source therefore see the same
                    // scope-0 variables but separate scope-1 ones.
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
                    // A query is needed only when the container maps fields and either has
                    // database fields or has at least one formula that is not page-level. A
                    // container whose formulas are all page-level needs none.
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
                        // Data sets other than HDS also need a shared raw data query. Without one
                        // the query flag is cleared. HDS data sets keep the flag as computed.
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
                // emptyStr only feeds this trace message; it does not affect the result.
                if(JRLog.isTrace(5) && !bGetQuery)
                {
                    if(emptyStr == null)
                        emptyStr = "There is no mappingFlds in the dataContainer, or only pageLeverFormular/parameters in the component.";
                    JRLog.trace(5, (new StringBuffer()).append(name()).append(", ******* Need not build query for dataContainer [").append(containerName).append("], because : ").append(emptyStr).toString());
                }
                containerInfo.setGetQuery(bGetQuery);
                // Group parameters cannot be cached when any of them is used by the report or
                // sublink filter. Names are compared in upper case because collectParamNames
                // upper-cases its results.
                boolean cacheGroupP = true;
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
                containerInfo.setCache(canBeShared(container));
                if(JRLog.isTrace(5))
                    JRLog.trace(5, (new StringBuffer()).append(name()).append(", runtimeInfo for dataContainer [").append(containerName).append("] : bGetQuery = ").append(bGetQuery).append(", canBeCache = ").append(containerInfo.isCache()).append(", cacheGroupP = ").append(containerInfo.isCacheGroupP()).append(", isCubeAble = ").append(containerInfo.isCubeAble()).toString());
                boolean cubeAble = containerInfo.isCubeAble();
                boolean isHDS = containerInfo.dataSetType == ContainerInfo.DATASET_HDS;
                // Cube-able containers skip filter building and share a single CubeCursorAccessor,
                // created for the first one. HDS containers get neither.
                if(!cubeAble)
                {
                    if(!isHDS)
                        try
                        {
                            JetRptDataContainer parentContainer = null;
                            ContainerInfo pCinfo = null;
                            // The parent container's info is passed to filter lookup only when the
                            // container inherits data from it.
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
                            // The record-level filter is the AND of container filter, drill filter
                            // and report filter. Each part is also stored on its own under its
                            // key.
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
                            // Filter condition errors surface as schedule error 225002 naming the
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
        // Descendants are prepared with isChildren false, so recursion stops one step below this
        // container.
        if(isChildren)
        {
            String childrenContainers[] = rptViewCenter.getDescendant(containerName);
            for(int i = 0; i < childrenContainers.length; i++)
                prepareContainer(childrenContainers[i], false);

        }
    }

    /**
     * Resets each container's per-run state to -1 or null sentinels. It records each data source
     * once per run, keeping only the class of the loaded JavaFormula; prepareContainer builds
     * instances from that class.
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
            // A data source name already in the map is not loaded again, which also keeps
            // subreport calls from replacing the main engine's entries.
            if(dsName != null && !runtimeDataSourceInfos.containsKey(dsName))
            {
                JavaFormula jf = loadJavaFormula(dsName);
                Class jfClass = jf.getClass();
                RuntimeDataSourceInfo rdsi = new RuntimeDataSourceInfo(dsName);
                rdsi.setIGlobalVariableScope(new IGlobalVariableScopeImpl());
                rdsi.setJavaFormulaClass(jfClass);
                runtimeDataSourceInfos.put(dsName, rdsi);
            }
        }

        if(gtAccessor == null)
            gtAccessor = new GTAccessor(this);
        // Groups are closed before init except in DHTML mode.
        if(!isDHTML())
            closeAllGroups();
        gtAccessor.init();
        // Sublink filters are prepared unless the type is 1 outside DHTML mode.
        if(getType() != 1 || isDHTML())
            prepareSubLinkFilters();
    }

    /**
     * Returns the upper-cased, de-duplicated names from the report and sublink filters that are
     * actual report parameters. It never returns null; an empty vector means none.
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
     * Returns "" rather than null when there is no report set engine or set. The getters below
     * return null instead.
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
     * Reuses this engine for another run. Restarts are serialized on lock. It does nothing once
     * canUsed is false or while stopping.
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
                bRestart = true;
                Vector oldCommunicator = null;
                // For type 2 the old communicator's report communicators are saved before clearing
                // so restoreSharedData can bring them back. The order clear, restore, prepare must
                // be kept.
                if(communicator != null && getType() == 2)
                    oldCommunicator = communicator.reportCommunicators;
                if(JRLog.isTrace(5))
                {
                    long t3 = System.currentTimeMillis();
                    JRLog.trace(5, (new StringBuffer()).append(name()).append(" call communicator.clearForReusing()!!! Begin at:").append(new Timestamp(t3)).append(", communicator is: ").append(communicator).toString());
                }
                communicator.clearForReusing();
                restoreSharedData(oldCommunicator);
                communicator.prepareForReusing();
                JReportEngineListener streamListener = new JReportEngineListener(this);
                // Each restart gets a new StreamEngine bound to the reused communicator, with the
                // current priority and listeners.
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
                // t1 is set only if level-4 tracing was on at entry.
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
            // Unlike runReport's own handler, this one neither stops the engine nor faults the
            // communicator; it only flags, logs and notifies listeners.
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

    public void restart(DbBuffer databuffer, JetRptReportPanel report)
    {
        // Replaces the report before delegating with mode 16.
        rptReport = (JetRptReport)report;
        restart(databuffer, 16);
    }

    public StreamEngine streamEngine;
    public JCommunicator communicator;
    protected Vector listeners;
    protected JRecord currentRecord;
    protected Thread groupEngine;
    protected ArrayList threadGroup;
    /**
     * Static, so one token is shared by every engine in the JVM.
     */
    static CPUToken cpuToken;
    boolean tokenChecked = true;
    int tokenState = -1;
    long tokenStartMillis = 0L;
    protected SubLinkProcessor subLinkProcessor = null;
    protected GTAccessor gtAccessor = null;
    protected CubeCursorAccessor cursorAccessor = null;
    private JFieldValueNLSManager fieldValueNLSManager = null;
    protected final Object lock = new Object();
    protected boolean canUsed = true;
    // runtime data source info keyed by data source name
    private Hashtable runtimeDataSourceInfos = new Hashtable();
    /**
     * Volatile so a priority set from another thread is seen when the group and stream threads are
     * configured; 5 equals Thread.NORM_PRIORITY.
     */
    volatile int threadPriority = 5;
    protected boolean bRestart = false;

}
