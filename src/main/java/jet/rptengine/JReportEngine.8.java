package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.util.CPUToken;
import jet.util.ExportEngineInfo;
import jet.util.IntVector;
import jet.util.ReportEngineInfo;
import jet.util.StreamEngineInfo;
import jet.util.tokenChecker;

/**
 * Report engine that owns the group-tree and cube-cursor accessors, the stream engine and the
 * communicator. There are three teardown levels: stop() interrupts work, clear() releases
 * accessors and sub-engines, and clearMem() releases everything once.
 */
public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {
    protected JRecord currentRecord;
    protected Group currentGroup;
    protected Thread groupEngine;
    protected ArrayList threadGroup;
    public StreamEngine streamEngine;
    public JCommunicator communicator;
    protected GTAccessor gtAccessor = null;
    protected CubeCursorAccessor cursorAccessor = null;
    /**
     * Held by clear() and clearMem() so two teardowns never run at the same time. stop() does not
     * take it.
     */
    protected final Object lock = new Object();
    /**
     * clearMem() always sets this to false in its finally block, even after a failure, so a later
     * clearMem() returns at once and a partial release is never retried.
     */
    protected boolean canUsed = true;
    private Hashtable buildRptFormula = new Hashtable();
    volatile int canBeShared = 5;
    static CPUToken TYPE_CONTAINER_FILTER_IEXPRESSION = null;
    ThreadGroup engineThreadGroup;
    int DATASET_UNKNOWN;
    /**
     * Monitor that is notified when the stopping flag is reset at the end of clear().
     */
    protected final Object waitFinishLock = new Object();
    private volatile boolean canCachedParamValue = false;
    private boolean checkDataContainer = false;

    /**
     * Always closes with true, on the container exactly as given.
     */
    public void closeOriginGroupTrees(JetRptDataContainer rptDataContainer) throws JRScheduleException {
        if (gtAccessor != null) {
            gtAccessor.closeGroupQuery(rptDataContainer, true);
        }
    }

    public void closeQuerys(JetRptDataContainer rptDataContainer, boolean isClose) throws JRScheduleException {
        // Unlike closeOriginGroupTrees and closeQuerysForSelf, this resolves the container through
        // checkDataContainer before closing.
        JetRptDataContainer dataContainer = checkDataContainer(rptDataContainer);
        if (gtAccessor != null) {
            gtAccessor.closeGroupQuery(dataContainer, isClose);
        }
    }

    public void closeQuerysForSelf(JetRptDataContainer rptDataContainer, boolean isClose) throws JRScheduleException {
        // Cube cursors are closed only when isClose is false. Group queries are closed in both
        // cases.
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

        if (this.gtAccessor != null) {
            this.gtAccessor.closeAllGroups();
        }

    }

    public void moveCurGroupToOriginal(String ds_containerName) {
        if (gtAccessor != null) {
            gtAccessor.moveCurGroupToOriginal(ds_containerName);
        }
    }

    public void freeCurrentGroupResource(JetRptDataContainer rptDataContainer) {
        if (JRLog.isTrace(5)) {
            String method = this.name();
            long l = System.currentTimeMillis();
            JRLog.trace(5, "" + method + "\t... freeCurrentGroupResource...begin at: " + new Timestamp(l) + " , rptDataContainer =  " + rptDataContainer.getInstName());
        }
        int curQID = -1;
        try {
            // DHTML engines skip this release entirely.
            if (gtAccessor != null && !isDHTML()) {
                JetRptDataContainer dataContainer = checkDataContainer(rptDataContainer);
                if (dataContainer != null) {
                    curQID = gtAccessor.getCurrQueryId(dataContainer);
                    // -1 means the container has no current group query, so there is nothing to
                    // free.
                    if (curQID != -1) {
                        int rQID = -1;
                        ContainerInfo info = getContainerInfo(dataContainer.getInstName());
                        // Buffers are freed only if the container does not inherit data, has a
                        // filter or action filter, or is not cached. An inheriting, cached,
                        // unfiltered container keeps its buffers.
                        if (!dataContainer.dataInherit.get() || hasFilterInfo(dataContainer)
                                || hasFilterInfoForAction(dataContainer) || !info.isCache()) {
                            JQuery query = dataEngine.getQuery(curQID);
                            if (query instanceof JGroupQuery) {
                                rQID = ((JGroupQuery) query).getBaseId();
                            }

                            // Keeps a high-water mark: with a recorded max of 4096 and 6000 now in
                            // use, the max becomes 6000. A smaller value never lowers it.
                            int maxGMemUsed = info.getMaxGSize();
                            DataCacheInfo dataCacheInfo = dataEngine.getDataCacheInfo(curQID);
                            int curGMemUsed = 0;
                            if (dataCacheInfo != null)
                                curGMemUsed = dataCacheInfo.getUsedMemory();
                            if (curGMemUsed > maxGMemUsed)
                                info.setMaxGSize(curGMemUsed);
                            // Returns the ids of group queries that still share the base query
                            // rQID. A non-empty result drives the pass over child containers
                            // below.
                            IntVector sameGIds = gtAccessor.closeDataBuffer(rptDataContainer, curQID, rQID);

                            // Cleared right after the buffer is closed, so the container no longer
                            // reports the freed query as current.
                            info.setCurrQid(-1);


                            if (rQID != -1) {
                                // Cached containers keep their base query open. Only non-cached
                                // ones close it.
                                if (!info.isCache()) {
                                    int maxRMemUsed = info.getMaxRSize();
                                    int curUsedRMem = dataEngine.getDataCacheInfo(rQID).getUsedMemory();
                                    if (curUsedRMem > maxRMemUsed)
                                        info.setMaxGSize(curUsedRMem);
                                    if (sameGIds != null && sameGIds.size() > 0) {
                                        // Child buffers on the same base query are closed first.
                                        // The raw query is closed only on the next line.
                                        canBeShared(rptDataContainer, sameGIds, rQID);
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
     * Walks the child containers of rptDataContainer. For each child that inherits data and is
     * cached, it closes those current queries whose ids are still in sameGIds. Each close returns
     * the updated list. For example, with {7, 9}: closing 7 gives {9}, and closing 9 in a later
     * child gives {}, which ends the walk.
     */
    private void canBeShared(JetRptDataContainer rptDataContainer, IntVector sameGIds, int rQID) {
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
                                // Reassigned, so later checks use the shrunken list rather than
                                // the original one.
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

    /**
     * Frees an explicitly given query. Unlike freeCurrentGroupResource, it applies no
     * inherit/filter/cache gate, does no sharing pass over children, and does not reset the
     * container's current query id.
     */
    public void freeGroupResource(JetRptDataContainer rptDataContainer, int qID) {
        if (JRLog.isTrace(5)) {
            String method = this.name();
            JRLog.trace(5, "" + method + "\t... freeGroupResource..."
                    + " , rptDataContainer =  " + rptDataContainer.getInstName() + ", queryId = " + qID);
        }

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

    /**
     * The group argument is ignored. This always frees the container's current query.
     */
    public void freeGroupResource(JetRptDataContainer rptDataContainer, Group group) {
        freeCurrentGroupResource(rptDataContainer);
    }

    /**
     * Signals every part to halt without releasing memory. The order is: communicator flag (main
     * engine only), stream engine, shared sub set engines, exclusive sub engines, group accessor,
     * then the group thread. Null arrays count as empty, and null entries are skipped.
     */
    public void stop() {
        JReportEngine engine = this;
        DATASET_UNKNOWN();
        long l = 0L;
        if (JRLog.isTrace(5)) {
            l = System.currentTimeMillis();
            JRLog.trace(5, engine.name() + " Stop In JReportEngine!!! Begin at:" + new Timestamp(l));
        }

        // Sub-report engines never touch the communicator. Only the main engine marks it as
        // stopping.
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

    /**
     * Stops only the stream engine. Group data, sub-engines and the group thread keep running.
     */
    public void stopLayoutOnly() {
        if (JRLog.isTrace(5)) {
            String method = this.name();
            JRLog.trace(5, "" + method + "\t... stopLayoutOnly() begin at:" + new Timestamp(System.currentTimeMillis()));
        }

        if (this.streamEngine != null) {
            this.streamEngine.stop();
        }

    }

    /**
     * Releases sub-engines and both accessors under lock, stops the group thread, and then clears
     * the stopping flag. Unlike clearMem(), it neither checks nor sets canUsed.
     */
    public void clear() {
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
                // Nulled after release, so later close/free calls on this engine find no accessor
                // and do nothing.
                engine.gtAccessor = null;
            }
            if (engine.cursorAccessor != null) {
                engine.cursorAccessor.closeAllCubeViewCursor();
                engine.cursorAccessor = null;
            }

            if (engine.groupEngine != null && engine.groupEngine.isAlive()) {
                engine.groupEngine.stop();
            }

            // Runs last, after the accessors and the group thread are released, so threads woken
            // from waitFinishLock find them already gone.
            engine.canCachedParamValue();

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

    /**
     * One-shot release under lock. Once canUsed is false, calls return immediately.
     */
    public void clearMem() {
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
                if (TYPE_CONTAINER_FILTER_IEXPRESSION != null) {
                    TYPE_CONTAINER_FILTER_IEXPRESSION.release(engine);
                }
                if (engine.subLink != null) {
                    engine.subLink.clear();
                }

                engine.currentRecord = null;
                engine.currentGroup = null;


                vecSubReports.clear();
                engine.javaFormula = null;

                rptReport = null;

                universe = null;
                // The communicator, the stream engine and the formula table belong to the main
                // engine. Sub-report engines leave them in place.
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
                    if (engine.buildRptFormula != null) {
                        engine.buildRptFormula.clear();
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


                if (engine.engineThreadGroup != null) {
                    // The thread group is destroyed only when it is not already destroyed and has
                    // no active threads. The reference is dropped either way.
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
    private void canCachedParamValue() {
        synchronized (waitFinishLock) {
            isStopping = false;
            if (JRLog.isTrace(5)) {
                String method = this.name();
                JRLog.trace(5, method + " clearStopFlag() In JReportEngine!!!, isStopping is " + isStopping);
            }
            waitFinishLock.notifyAll();
        }
    }

    /**
     * Collects this engine's threads, the stream engine's threads, and each sub-report engine's
     * own getAllThreads() result. Null arrays and entries are skipped. The result is never null
     * and may be empty.
     */
    public Thread[] getAllThreads() {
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

        Thread[] rets = (Thread[]) lsThread.toArray(new Thread[0]);
        return rets;
    }

    /**
     * Reports only this engine's own thread list, not sub-engine threads. Stream and export info
     * are set only when those parts exist.
     */
    public void getReportEngineInfo(ReportEngineInfo info) {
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

    public int getType() {
        return getRptSetEngine().getType();
    }

    /**
     * A sub-report engine resolves the main engine through its JSubRptSetEngine. Any other engine
     * is its own main engine.
     */
    public JReportEngine getMainReportEngine() {
        Object mainEngine = null;
        if (this instanceof JSubReportEngine) {
            // For a sub-report engine, getRptSetEngine() must return a JSubRptSetEngine, or this
            // cast throws ClassCastException.
            JSubRptSetEngine subSetEngine = (JSubRptSetEngine) this.getRptSetEngine();
            mainEngine = subSetEngine.getMainViewEngine();
        } else {
            mainEngine = this;
        }

        return (JReportEngine) mainEngine;
    }

    /**
     * Returns null rather than an empty array in these cases: containers other than section
     * objects and new tables, an unresolved container, no parse engine, no parameters, or a logged
     * schedule error.
     */
    public String[] getParamNameList(JetRptDataContainer dataContainer) {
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
