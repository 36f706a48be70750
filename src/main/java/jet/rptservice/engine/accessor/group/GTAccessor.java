/*
 * Supplies group trees for report data containers, either by building a new query through
 * QueryBuilder and the data engine or by handing out a tree that GTManager holds for reuse. The
 * call order is init(), then preprocess(), then getGroupTree(). init() releases raw queries tied
 * to group queries that GTManager drops and takes a snapshot of the reusable query ids.
 * preprocess() resets those trees and marks each one ready, and getGroupTree() waits in
 * multi-threaded mode until the tree it needs is marked ready. A new tree gets go-to processing,
 * and both new and reused trees get browse sort rules unless the engine is restarting. The class
 * tracks which group queries use each raw query, so a raw query is closed only once its last group
 * query closes.
 */
package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.GoProcessor;
import jet.dataengine.api.Group;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.SortInfo;
import jet.dataengine.api.SortProcessor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.listener.CancelEvent;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSort;
import jet.report.JetRptSortContainer;
import jet.reportset.JetRptReport;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ForceExpiredTable;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.rptservice.util.SubLinkProcessor;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindEntity;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * Group Tree manager. Only perform group building and related-tasks.
 */
public class GTAccessor {
    /**
     * Source of the data engine, container infos, go-to and sort settings, and the stop, restart
     * and single-thread flags that steer every path below.
     */
    JReportEngine reportEngine = null;
    JDataEngine dataEngine = null;
    /**
     * Created in the constructor and never reassigned here, so the null checks on it below always
     * pass in practice. It keeps, per container instance name, the held and current group query
     * ids and a cursor over them.
     */
    GTManager groupManager = null;
    /**
     * Created lazily by preprocess() or getGroupTree() on first use and reused after that.
     */
    GoProcessor goProcessor = null;
    /**
     * Created lazily by sortGroup() on first use.
     */
    SortProcessor sortProcessor = null;
    /**
     * Created lazily by getGroupTree() the first time a new query has to be built, with this
     * accessor passed in.
     */
    QueryBuilder queryBuilder = null;
    /**
     * Raw Query binding.
     * Key is the raw query id, value is an IntVector of the group query ids using it.
     */
    IntKeyHashtable localRawQueryIds = new IntKeyHashtable();
    /**
     * QueryRuntimeInfo entries stored by collectRuntimeQueryInfo() under the id it receives.
     * isCacheRQuery() reads them, entries go when their group query closes, and closeAllGroups()
     * empties the table.
     */
    IntKeyHashtable queryRuntimeInfos = new IntKeyHashtable();
    /**
     * Ids of the reused group queries that are ready after preprocess().
     */
    IntVector readyQueryIds = null;
    /**
     * Per container instance name, the JRScheduleException from that container's last failed
     * getGroupTree(). It is created on first use and cleared for the name on success, and
     * getCurrQueryId() attaches it as the cause of its own error.
     */
    Hashtable queryErrors = null;
    
    /**
     * Reused group query ids by data container name, taken from the GTManager in init().
     */
    HashMap reusedQueryIds = null;
    
    /**
     * Takes the data engine from the report engine once, so a later change of engine on the report
     * engine is not seen here.
     */
    public GTAccessor(JReportEngine reportEngine) {
        this.reportEngine = reportEngine;
        this.dataEngine = reportEngine.getDataEngine();
        this.groupManager = new GTManager();
    }
    
    /**
     * Looked up on every call rather than cached, so the report view center's current table is
     * always used.
     */
    public ForceExpiredTable getFET() {
        return this.reportEngine.getReportViewCenter().getForceExpiredTable();
    }
    
    /**
     * Must run before preprocess(), which reads reusedQueryIds without a null check.
     */
    public void init() {
        if(JRLog.isTrace(5)) {
            JRLog.trace(5, name()+" init() begin at:"
                    +(new java.sql.Timestamp(System.currentTimeMillis())));
        }
        // The ids that GTManager.preprocess returns are removed from every raw query binding, and
        // a raw query left with no group query is closed.
        closeLocalRQuerysBasedQueryIds(groupManager.preprocess(getFET(), dataEngine));
        // Setting the ready list back to null makes the next preprocess() call do its work again
        // instead of returning at once.
        if (readyQueryIds != null) {
            readyQueryIds.removeAllElements();
            readyQueryIds = null;
        }
        // Snapshot of container name to ArrayList of Integer query ids, which preprocess() walks.
        this.reusedQueryIds = groupManager.snapshot();
    }
    
    /**
     * Resets the reused group trees and applies the go-to info on them, once after each init().
     */
    public void preprocess() throws JRScheduleException, JRStopEngineException {
        // A non-null ready list means this already ran since the last init(), so a second call
        // does nothing.
        if (readyQueryIds == null) {
            if(JRLog.isTrace(5)) {
                JRLog.trace(5, name()+" preprocess(reset group trees) begin at:"
                        +(new java.sql.Timestamp(System.currentTimeMillis())));
            }
            this.readyQueryIds = new IntVector();//only queryId IntVector
            // The local copy shadows the field and holds the same map.
            HashMap reusedQueryIds = this.reusedQueryIds;
            int queryIndex = 0;
            JGroupQuery groupQuery = null;
            if(reusedQueryIds.size() > 0) {
                if(goProcessor == null)
                    goProcessor = new GoProcessor();
                // The keys are container instance names, each mapped to an ArrayList of Integer
                // group query ids.
                String[] dcNames = (String[])((reusedQueryIds.keySet()).toArray(new String[0]));
                int queryId = -1;
                ArrayList al = null;
                Group group = null;
                JetRptDataContainer container = null;
                ContainerInfo cInfo = null;
                JavaFormula javaFormula = null;
                try {
                    for(int i = 0; i < dcNames.length; i++) {
                        String instName = dcNames[i];
                        al = (ArrayList)reusedQueryIds.get(instName);
                        cInfo = this.reportEngine.getContainerInfo(instName);
                        container = cInfo.getContainer();
                        // Reset for each container so that the trace and the go-to call only see
                        // the formula of the current container.
                        javaFormula = null;
                        for(int j = 0; j < al.size(); j++) {
                            queryIndex = j;
                            queryId = ((Integer)al.get(j)).intValue();
                            group = dataEngine.getResult(queryId);
                            // On restart the tree only has its cursor rewound, with no go-to
                            // processing. Otherwise the container's go-to info is applied with the
                            // cursor reset.
                            if(reportEngine.isRestart()){
                                group.resetCursor();
                            }else{
                                javaFormula = cInfo.getJavaFormula();
                                GoToInfo info = getGoToInfo(container);
                                if(JRLog.isTrace(5)) {
                                    String mName = name();
                                    JRLog.trace(5, mName+" goToProcessor.doProcess on Data Container ["
                                            +instName+"] begin at:"
                                            +(new java.sql.Timestamp(System.currentTimeMillis()))
                                            +", group = "+group+", gotoInfo = "+info+", needReSet = "+true
                                            +", javaFormula = "+javaFormula);
                                }
                                try {
                                	goProcessor.doProcess(info, group, javaFormula, true/*reset cursor*/);
								} catch (DSException ex) {
									// DSException part key 4081 is traced and the query skipped.
									// The continue also skips the totals and the readyQueryIds
									// entry below for that id, while the other failures go to the
									// outer catch.
									if (ex.getPartMessKey() == 4081) {
										if(JRLog.isTrace(6)) {
											JRLog.trace(6, ex);
										}
										continue;
									}
									else
										throw ex;
								}
                            }
                            // The total and fetched record counts go to the communicator, flagged
                            // true for the total and false for the fetched count. Nothing is
                            // stored when there is no communicator.
                            int totalRecords = dataEngine.getTotalRecords(queryId).intValue();
                            int fetchCount = dataEngine.getTotalFetchedRecords(queryId).intValue();
                            JCommunicator jCommunicator = (JCommunicator)reportEngine.getCommunicator();
                            if(jCommunicator != null) {
                                jCommunicator.storeTotalRecords(queryId, true, totalRecords);
                                jCommunicator.storeTotalRecords(queryId, false, fetchCount);
                            }
                            if(JRLog.isTrace(5)) {
                                JRLog.trace(5, name()+" reset group trees: for data container ["
                                        +instName+"], queryIndex = "+queryIndex);
                            }
                            // Marks this tree as ready. In multi-threaded mode notifyAll wakes a
                            // getGroupTree() call that is waiting on this id.
                            this.readyQueryIds.addElement(queryId);
                            if(!reportEngine.singleThread) {
                                synchronized(this) {
                                    this.notifyAll();
                                }
                            }
                        }
                    }
                } catch (DSException dse) {
                    // container is whichever container was being processed when the DSException
                    // came up, so the message names the one that failed.
                    throw new JRScheduleException(225001, 
                            new String[]{" DataContainer ["+container.getInstName()+"]"}, dse);
                }
            }
        }
    }
    
    /**
     * Builds a new query for the data container or reuses its holding group tree.
     */
    public synchronized Group getGroupTree(JetRptDataContainer container, JSubLinkContainer subLinkContainer, boolean holdQry) 
            throws JRScheduleException, JRStopEngineException {
        // queryId stays -1 unless a tree is found or built, and the finally block stores it as the
        // container's current id, so getCurrQueryId() then reports an error.
        Group group = null;
        String instName = container.getInstName();
        int queryId = -1;
        JRScheduleException ex = null;
        ContainerInfo cInfo = getContainerInfo(instName);
        int currProLevel = -1;
        if(JRLog.isTrace(5)) {
            JRLog.trace(5, name()+" getGroupTree("+instName+") begin at:"
                    +(new java.sql.Timestamp(System.currentTimeMillis())));
        }
        try {
            // Checked before any work, so a stopping engine never builds or hands out a tree.
            if(reportEngine.isStopping()) {
                if(JRLog.isTrace(5)) {
                    JRLog.trace(5, name()+" STOP In GTAccessor.getGroupTree().");
                }
                throw new JRStopEngineException(225026, 
                        new String[]{"engine is stopped when getting group  tree."}, null);
            }
            if(cInfo.canGetQuery()) {
                long elapsed = 0L;
                if(JRLog.isTrace(5)) {
                    elapsed = System.currentTimeMillis();
                }
                JQuery query = null;
                // The status is read once. The reset below does not change this local, so a
                // container in the providing state still takes the reuse branch.
                int data_flag = groupManager.getStatus(instName);
                try {
                    // status 1: the data container holds a group tree for reuse
                    if(data_flag == GTManager.STATUS_PROVIDING 
                            && !groupManager.hasNext(instName)) {
                        groupManager.prepareReCreating(instName);
                    }
                    
                    // Any status other than providing builds a fresh query, and the tree is
                    // fetched after prepareQuery further down.
                    if(data_flag != GTManager.STATUS_PROVIDING) {
                        //new a query
                        if(queryBuilder == null) {
                            queryBuilder = new QueryBuilder(this);
                        }
                        if(JRLog.isTrace(5)) {
                            JRLog.trace(5, name()+" prepare to build new query "
                                    +"In GTAccessor.getGroupTree(). " 
                                    +"Now the status in GTManager is " +data_flag);
                        }
                        query = queryBuilder.build(container, subLinkContainer, holdQry, cInfo);
                    }
                    else {
                        //exist a query.
                        if(!groupManager.hasNext(instName)) {
                            // Error 225016 fires when the container should provide a held tree but
                            // its cursor has none left.
                            throw new JRScheduleException(225016, 
                                    new String[]{instName}, null);
                        }
                        // Only used in the trace message below.
                        int index = groupManager.getCursorPosition(instName);
                        // The value returned by getCurrentGroupQueryId is used directly as the query id of
                        // the held tree.
                        queryId = groupManager.getCurrentGroupQueryId(instName);
                        // In multi-threaded mode this waits until preprocess() has reset the tree
                        // and added its id to readyQueryIds. wait(100) releases this object's
                        // monitor so the notifyAll can arrive, and its timeout lets the stop flag
                        // be checked every 100 ms even if no notify comes.
                        if(!reportEngine.singleThread) {
                            while((readyQueryIds == null 
                                    || !readyQueryIds.contains(queryId))) {
                                if(reportEngine.isStopping()) {
                                    if(JRLog.isTrace(5)) {
                                        JRLog.trace(5, name()+" STOP In GTAccessor.getGroupTree().");
                                    }
                                    throw new JRStopEngineException(225026, 
                                            new String[]{"engine is stopped when getting group  tree."}, null);
                                }
                                wait(100);
                            }
                        }
                        group = dataEngine.getResult(queryId);
                        boolean restart = reportEngine.isRestart();
                        // Tells the data engine the tree is reused and whether the engine is
                        // restarting.
                        dataEngine.setGTReuse(queryId, restart);
                        // The formula queue is copied from the cached query only for group and HDS
                        // queries. For other query types the container info keeps its current
                        // queue.
                        JQuery cachedQuery = dataEngine.getQuery(queryId);
                        FormulaQueue formulaQueue = null;
                        if (cachedQuery instanceof JGroupQuery) {
                            formulaQueue = ((JGroupQuery) cachedQuery).getFormulaQueue();
                        }
                        else if (cachedQuery instanceof JHDSQuery) {
                            formulaQueue = ((JHDSQuery) cachedQuery).getFormulaQueue();
                        }
                        if(formulaQueue != null) {
                            cInfo.setFormulaQueue(formulaQueue);
                        }
                        // getSortInfos() reads this group model from the container info, so it
                        // must be set before the sort step below.
                        cInfo.setGroupModel(group.getGroupModel());
                        if(JRLog.isTrace(5)) {
                            JRLog.trace(5, name()+"...  status In GTAccessor.getGroupTree() is "
                                    +data_flag + (", queryIndex = "+index)
                                    +(" (reuse group tree)"));
                        }
                        // The cursor moves past the handed-out entry, so the same tree is not
                        // returned twice.
                        groupManager.advance(instName);
                    }
                    //begin process go-to and sort-rules
                    {
                        long etimer = 0L;
                        long eltimer = 0L;
                        boolean needReSet = false;
                        JavaFormula javaFormula = null;
                        // query is non-null only on the build path. The query is prepared,
                        // registered with GTManager, and its result fetched, in that order.
                        if(query != null) {
                            queryId = query.getQueryId();
                            if(JRLog.isTrace(4)) {
                                eltimer = System.currentTimeMillis();
                            }
                            dataEngine.prepareQuery(new JQuery[]{query});
                            if(JRLog.isTrace(4)) {
                                long spent = System.currentTimeMillis() - eltimer;
                                String mName = name();
                                JRLog.trace(4, 5225013, new Object[]
                                        {mName, instName, new Integer(queryId), new Long(spent).toString()});
                            }
                            if(JRLog.isTrace(5)) {
                                JRLog.trace(5, name() + " register data container["
                                    + instName + "] begin at:"
                                    + (new java.sql.Timestamp(System.currentTimeMillis()))
                                    + ", queryId = "+queryId);
                                ContainerInfo.printQuery(query);
                            }
                            // The returned count is used only in the trace below.
                            int total_queries = groupManager.registerDataContainer(instName, query);
                            if(JRLog.isTrace(4)) {
                                eltimer = System.currentTimeMillis();
                            }
                            group = dataEngine.getResult(queryId);
                            if(JRLog.isTrace(4)) {
                                long spent = System.currentTimeMillis()-eltimer;
                                String mName = name();
                                JRLog.trace(4, 5225022, new Object[]
                                        {mName, instName, new Integer(queryId), new Long(spent).toString()});
                            }
                            
                            if(JRLog.isTrace(5)) {
                                JRLog.trace(5, name()+"...  status In GTAccessor.getGroupTree() is "
                                        +data_flag + (", queryIndex = "+total_queries)
                                        +(" (build new query to get group tree)"));
                            }
                            // Go-to processing is applied only to newly built trees. Reused trees
                            // already had it applied in preprocess().
                            GoToInfo info = getGoToInfo(container);
                            if(info != null) {
                                if(JRLog.isTrace(5)) {
                                    etimer = System.currentTimeMillis();
                                }
                                if(goProcessor == null) {
                                    goProcessor = new GoProcessor();
                                }
                                //begin process go-to
                                group.waitWholeReady();
                                if(reportEngine.isStopping()) {
                                    if(JRLog.isTrace(5)) {
                                        JRLog.trace(5, name()+" STOP In GTAccessor.getGroupTree().");
                                    }
                                   throw new JRStopEngineException(225026, 
                                           new String[]{"engine is stopped when getting group  tree."}, null);
                                }
                                if(JRLog.isTrace(5)) {
                                    String mName = name();
                                    JRLog.trace(5, mName+" goToProcessor.doProcess on Data Container ["
                                            +instName+"] begin at:"
                                            +(new java.sql.Timestamp(System.currentTimeMillis()))
                                            +", group = "+group+", gotoInfo = "+info+", needReSet = "+needReSet);
                                }
                                // Called with a null formula and no cursor reset, unlike
                                // preprocess(), which passes the container's formula and true.
                                goProcessor.doProcess(info, group, javaFormula, needReSet);
                                if(JRLog.isTrace(5)) {
                                    long spent = System.currentTimeMillis()-etimer;
                                    String mName = name();
                                    JRLog.trace(5, mName+" process goToInfo on Data Container ["
                                            +instName+"] , [ELAPSED]: "+spent+" ms.");
                                }
                            }
                        }
                        else {
                            if(JRLog.isTrace(5)) {
                                String mName = name();
                                JRLog.trace(5, mName+" get reuse group tree on Data Container ["
                                        +instName+"] begin at:"
                                        +(new java.sql.Timestamp(System.currentTimeMillis()))
                                        +", group = "+group+", queryId = "+queryId);
                            }
                        }
                        // Sort rules apply to both new and reused trees, but they are skipped on
                        // restart.
                        if(!reportEngine.isRestart()) {
                            IntKeyHashtable[] sortInfo = getSortInfos(container, cInfo);
                            if(sortInfo != null 
                                    && sortInfo.length > 0) {
                                if(JRLog.isTrace(5)) {
                                    etimer = System.currentTimeMillis();
                                }
                                //begin process sort rules
                                sortGroup(sortInfo, group);
                                if(JRLog.isTrace(5)) {
                                    long spent = System.currentTimeMillis()-etimer;
                                    String mName = name();
                                    JRLog.trace(5, mName+" process sortInfo on Data Container ["
                                            +instName+"] , [ELAPSED]: "+spent+" ms.");
                                }
                            }
                        }
                    }
                } catch (InterruptedException ne) {
                    if(JRLog.isError(2)) {
                        JRLog.error(2, ne);
                    }
                }
                if(JRLog.isTrace(5)) {
                    String mName = name();
                    JRLog.trace(5, 5225020, new Object[]
                            {mName, instName, new Integer(queryId), 
                            new Long(System.currentTimeMillis()-elapsed).toString()});
                }
            } else {
                throw new JRScheduleException(225012, 
                        new String[]{instName, 
                        " canGetQuery is false. Please layout group to check the schedule logic."}, 
                        null);
            }
        } catch (Throwable ex1) {
            // A stop exception is rethrown at once, but the finally block still stores the current
            // id and notifies waiters.
            if(ex1 instanceof JRStopEngineException) {
                throw (JRStopEngineException)ex1;
            }
            else if(ex1 instanceof JRScheduleException) {
                ex = (JRScheduleException) ex1;
            }
            else {
                // DSException part key 4081 is dropped, and no error is recorded for it. Every
                // other non-schedule throwable is wrapped as error 225023 naming the container.
                if (ex1 instanceof DSException && ((DSException)ex1).getPartMessKey() == 4081) {
					if(JRLog.isTrace(6)) {
						JRLog.trace(6, ex1);
					}
					ex1 = null;
                }
                if(ex1 != null) {
                    ex = new JRScheduleException(225023, 
                            new String[]{instName}, ex1);
                }
            }
        }
        finally {
            // Runs on every exit, so getCurrQueryId() sees -1 after a failure and the built or
            // reused id after a success.
            cInfo.setCurrQid(queryId);
            if(queryErrors == null) {
                queryErrors = new Hashtable();
            }
            if(ex != null) {
                // The error is recorded for getCurrQueryId() before it is thrown. The throw from
                // finally replaces any exception already propagating.
                queryErrors.put(instName, ex);
                throw ex;
            }
            else {
                queryErrors.remove(instName);
            }
            // Wakes other threads waiting on this accessor, whether or not a tree was produced.
            if(!reportEngine.singleThread) {
                synchronized(this) {
                    this.notifyAll();
                }
            }
        }
        if(JRLog.isTrace(5)) {
            JRLog.trace(5, name()+" getGroupTreeInfo("+instName+"): "
                    +"queryId = "
                    +queryId+", group = "+group);
        }
        return group;
    }
    
    /**
     * Waits for the whole tree, then checks the stop flag, then sorts with the engine's sort
     * memory size. A stop during the wait aborts before any sorting.
     */
    private void sortGroup(IntKeyHashtable[] sortInfos, Group group) throws JRStopEngineException, InterruptedException {
        if(sortProcessor == null)
            sortProcessor = new SortProcessor();
        group.waitWholeReady();
        if(reportEngine.isStopping()) {
            if(JRLog.isTrace(5)) {
                JRLog.trace(5, name()+" STOP In GTAccessor.doSortProcessor().");
            }
            throw new JRStopEngineException(225026, 
                    new String[]{"engine is stopped when do sort processor."}, null);
        }
        //begin process sort
        int sortMemory = reportEngine.getSortMemorySize();
        if(JRLog.isTrace(5)) {
            String mName = name();
            JRLog.trace(5, mName+" sortProcessor.doSort begin at:"
                    +(new java.sql.Timestamp(System.currentTimeMillis()))
                    +", group = "+group+", sortInfo = "+sortInfos+", sortMemorySize = "+sortMemory);
        }
                    
        sortProcessor.doSort(sortInfos, group, sortMemory);
    }
    
    /**
     * Returns a fresh snapshot from GTManager, not the one taken in init().
     */
    public HashMap getreUsedQueryIds() {
        return this.groupManager == null ? null : this.groupManager.snapshot();
    }
    
    /**
     * Binds a new list holding the group query id to the raw query id.
     */
    protected void RegisterLocalRawQueryId(int rawQueryId, int queryId) {
        // Replaces any list already bound to this raw id, so earlier group query ids bound to it
        // are dropped.
        IntVector queryIds = new IntVector();
        queryIds.addElement(queryId);
        this.localRawQueryIds.put(rawQueryId, queryIds);
    }
    
    /**
     * Adds a group query id to the ones bound to the raw query id.
     * @param rawQueryId    the raw queryId.
     * @param queryId   the group queryId using the raw query.
     */
    protected void collectLocalRawQueryInfo(int rawQueryId, int queryId) {
        // Ignored when the raw id was never registered. The same group id can be added more than
        // once.
        IntVector queryIds = (IntVector)this.localRawQueryIds.get(rawQueryId);
        if(queryIds != null) {
            queryIds.addElement(queryId);
        }
    }
    
    /**
     * Collect the runtime info. for the dbBuffer.
     */
    protected void collectRuntimeQueryInfo(int queryId, QueryRuntimeInfo info) {
        // Both -1 and null are silently ignored.
        if(queryId == -1 || info == null) return;
        this.queryRuntimeInfos.put(queryId, info);
    }
    
    public boolean isCacheRQuery(int rawQueryId) {
        boolean canCache = true;
        // Defaults to true when no runtime info is stored under the id.
        QueryRuntimeInfo info = (QueryRuntimeInfo)queryRuntimeInfos.get(rawQueryId);
        if(info != null) {
            canCache = info.isCacheRQuery();
        }
        return canCache;
    }
    
    /**
     * Ids of every raw query that currently has a binding.
     */
    protected IntVector getAllLocalRawQuerys() {
        return this.localRawQueryIds.keys();
    }
    
    private GoToInfo getGoToInfo(JetRptDataContainer container) {
        return this.reportEngine.getReportViewCenter()
                .getGotoInfo(container.getInstName());
    }
    
    /**
     * @return   It's no sort condition when return null
     */
    private IntKeyHashtable[] getSortInfos(JetRptDataContainer container, ContainerInfo cInfo) 
    		throws DSException, CannotFindEntity {
		// Returns null when the container has no browse sort container or when that container has
		// no children. Otherwise it returns two tables: index 0 maps a group index to the sort
		// rule on its group-by column, and index 1 maps the index of the last group of a record
		// model to its detail sort rules.
		GroupModel gm = cInfo.getGroupModel();
        JetRptSortContainer sortNode = this.reportEngine.getReportViewCenter().getBrowseSortContainer(container.getInstName());
        if(sortNode == null) return null;
        Vector nodes = sortNode.getChildren();
        IntKeyHashtable[] infos = null;
        int size = nodes.size();
        if(size > 0) {
            /**
             * sortInfos[0] : sort by groupLevel
             * sortInfos[1] : sort in a group.
             */
            infos = new IntKeyHashtable[2];
            infos[0] = new IntKeyHashtable();//groupIndex
            infos[1] = new IntKeyHashtable();//groupIndex
            HashMap nameByGroupIndex = new HashMap();
            HashMap lastGroupModelByRMI = new HashMap();
            // Walks every group model through nextToMe(). A model with a preprocess maps its
            // group-by name to the index of its previous group model, and the first name seen
            // wins. A model with no next group model is recorded as the last one of its
            // RecordModelInfo.
            while(gm != null) {
                Integer index = new Integer(gm.getGroupIndex());
                if(gm.getPreprocess() != null) {
                    String groupByName = gm.getGroupByName();
                    // For example, a model at index 2 with a preprocess, grouping by REGION and
                    // whose previous model has index 1, maps REGION to 1, so a sort on REGION
                    // becomes a group-level rule at index 1.
                    Integer prevIndex = new Integer(gm.prevGroupModel().getGroupIndex());
                    if(!nameByGroupIndex.containsKey(groupByName) )
                        nameByGroupIndex.put(groupByName, prevIndex);
                }
                if(gm.nextGroupModel() == null) {//name the last group in current record-model list to its index
                    lastGroupModelByRMI.put(gm.getRecordModelInfo(), index);
                }
                
                //begin to check other gm in the gm list.
                gm = gm.nextToMe();
            }
            /**
             * 1. Extract current detail sort rules.
             */
            JetRptSort[] jRptSorts = new JetRptSort[size];
            String name = null;
            int asc = -1;
            DbColDesc desc = null;
            int groupIndex = 0;
            /**
             * Detail sort columns and orders by group index.
             */
            IntKeyHashtable detailSortInfos = new IntKeyHashtable();
            Hashtable paramDescHashtable = getParameters();
            for(int i = 0; i < size; i++) {
                jRptSorts[i] = (JetRptSort)nodes.elementAt(i);
                name = jRptSorts[i].getColumn();
                // When a parameter has the sort column's name, its value, upper-cased, becomes the
                // column name that is sorted on.
                ParamDesc colName = (ParamDesc)paramDescHashtable.get(name);
                if(colName != null) {
                    name = colName.getValue().toString().toUpperCase();
                }
                // 0 ascending, 1 descending
                asc = jRptSorts[i].isAsc()? 0 : 1;
                // The column's type comes from the container's data source and query. A column
                // that cannot be typed raises CannotFindEntity.
                desc = (getSQLType(cInfo.getDataSourceName(), cInfo.getQueryName(), name));
                if(desc == null) {
                    throw new CannotFindEntity(name);
                }
                desc.setColName(name);
                /**
                 * Extract sort Rule by current group level.
                 */
                boolean flag = false;
                groupIndex = -1;
                // A group-level rule holds one column. A later sort column that maps to the same
                // group index replaces the earlier one.
                if(nameByGroupIndex.containsKey(name)) {
                    groupIndex = ((Integer) nameByGroupIndex.get(name)).intValue();
                    SortInfo sortInfo = new SortInfo(groupIndex, new DbColDesc[]{desc},
                                new int[]{asc});
                    infos[0].put(groupIndex, sortInfo);
                    flag = true;
                }
                else {
                    // Detail sorts attach to the first record model whose cells contain the
                    // column. When several contain it, the HashMap iteration order decides which
                    // one matches first.
                    Iterator it = lastGroupModelByRMI.keySet().iterator();
                    RecordModelInfo leaf;
                    while(it.hasNext()) {
                        leaf = (RecordModelInfo)it.next();
                        if(leaf.indexOfCell(name) != -1) {
                            //find the match, get the group model to fill the infos[1].
                            groupIndex = ((Integer) lastGroupModelByRMI.get(leaf)).intValue();
                            // Columns and orders build up per group index in two parallel lists in
                            // sort node order. For example, A ascending then B descending in the
                            // same record model give columns [A, B] and orders [0, 1].
                            ArrayList[] recList;
                            if(!detailSortInfos.containsKey(groupIndex)) {
                                recList = new ArrayList[]{new ArrayList(), new ArrayList()};
                                detailSortInfos.put(groupIndex, recList);
                            }
                            else {
                                recList = (ArrayList[])detailSortInfos.get(groupIndex);
                            }
                            recList[0].add(desc);
                            recList[1].add(new Integer(asc));
                            flag = true;
                            break;
                        }
                    }
                }
                // A column matching neither a group-by name nor any record model cell fails with
                // DSException 4084.
                if(!flag) 
                    throw new DSException(4084, new String[]{name});
            }
            // Each group index's parallel lists become one SortInfo of column and order arrays in
            // infos[1].
            if(detailSortInfos.size() > 0) {
                //sort the detail
                IntVector keys = detailSortInfos.keys();
                //begin to build the data-type for each sort column. and reextract the sort info.
                SortInfo sortInfo;
                for (int i = 0; i < keys.size(); i++) {
                    groupIndex = keys.elementAt(i);
                    ArrayList[] recList = (ArrayList[])detailSortInfos.get(groupIndex);
                    DbColDesc[] descs = new DbColDesc[recList[0].size()];
                    for(int a = 0; a < descs.length; a++) {
                        descs[a] = (DbColDesc)recList[0].get(a);
                    }
                    int[] orders = new int[recList[0].size()];
                    for(int a = 0; a < orders.length; a++) {
                        orders[a] = ((Integer)recList[1].get(a)).intValue();
                    }
                    sortInfo = new SortInfo(groupIndex, descs, orders);
                    infos[1].put(groupIndex, sortInfo);
                }
            }
        }
        return infos;
    }
    
    

	/**
	 * Position of the given tree among the container's queries, as found by GTManager. A
	 * DSException is wrapped as error 225001.
	 */
	public int getQueryIndex(JetRptDataContainer container, Group group) 
			throws JRScheduleException, JRStopEngineException {
		String instName = container.getInstName();
		int index = -1;
		try {
			index = this.groupManager.findGroupIndex(instName, group, dataEngine);
		} catch (DSException e) {
			throw new JRScheduleException(225001, 
					new String[]{" DataContainer ["+instName+"]"}, e);
		}
		return index;
	}
    
	/**
	 * Position of the query id in the container's query list, as computed by GTManager.
	 */
	public int getQueryIndex(JetRptDataContainer container, int queryId) 
			throws JRScheduleException, JRStopEngineException {
		String instName = container.getInstName();
		return this.groupManager.findQueryIndex(instName, queryId);
	}

    /**
     * Returns the id that the last getGroupTree() stored for the container. A -1 means no tree was
     * produced, and the recorded error, if any, becomes the cause. A missing container info raises
     * 225004, and a container that cannot get queries raises 225012.
     */
    public synchronized int getCurrQueryId(JetRptDataContainer container) 
    		throws JRScheduleException, JRStopEngineException {
        int queryId = -1;
        String instName = container.getInstName();
        ContainerInfo cInfo = getContainerInfo(instName);
        if(cInfo != null) {
            if(cInfo.canGetQuery()) {
                queryId = cInfo.getCurrQId();
                if(queryId == -1) {
                    JRScheduleException ex = null;
                    if(queryErrors != null) {
                        ex = (JRScheduleException)queryErrors.get(instName);
                    }
                    throw new JRScheduleException(
                            225012
                            , new Object[]{instName, 
                            " The query maybe has not been built, yet. Or the query has been deleted."}
                            , ex);
                }
            }
            else {
                throw new JRScheduleException(225012, 
                        new String[]{instName, " canGetQuery is false. Please layout group to check the schedule logic. "}, 
                        null);
            }
        }
        else {
            throw new JRScheduleException(225004, 
                    new String[]{instName}, null);
        }
        return queryId;
    }
    
    /**
     * Fetches a tree straight from GTManager by position. There is no wait for readiness and no
     * go-to or sort processing.
     */
    public Group getGroupTree(JetRptDataContainer container, int queryIndex) 
    		throws JRScheduleException, JRStopEngineException {
        Group tree = null;
        String instName = container.getInstName();
        try {
            tree = groupManager.getGroup(instName, queryIndex, dataEngine);
        } catch (DSException e) {
            throw new JRScheduleException(225001, 
                    new String[]{" DataContainer ["+instName+"]"}, e);
        }
        return tree;
    }
    
    /**
     * origin true returns the held queries, and false returns the current ones.
     */
    public List getQueryIds(JetRptDataContainer container, boolean origin) {
    	if(origin)
	        return this.groupManager.getHoldingQueries(container.getInstName());
    	else
    		return this.groupManager.getQueries(container.getInstName());
    }
    
    public boolean isApplyBrowserFilter(JetRptDataContainer container) {
    	return this.reportEngine.isApplyBrowserFilter(container);
    }
    
    /**
     * Passes the submit call on to GTManager. Only the trace is local.
     */
    public void submit() {
	  	if(JRLog.isTrace(5)) {
	      	JRLog.trace(5, name()+" submit() begin at:"
	        		+(new java.sql.Timestamp(System.currentTimeMillis())));
	    }
        if(groupManager != null) {
            groupManager.submit();
        }
    }
    
    /**
     * Closes every group, drops all runtime infos, then closes each bound raw query.
     */
    public void closeAllGroups() {
        if(groupManager != null){
            groupManager.closeAllGroups(dataEngine);
        }
        queryRuntimeInfos.clear();
        
        IntVector keys = this.localRawQueryIds.keys();
        int size = keys == null? 0:keys.size();
        for(int i = 0; i < size; i++) {
            int key = keys.elementAt(i);
            try {
                JRawDataQuery query = 
                    (JRawDataQuery)dataEngine.getQuery(key);
                if(query != null) {
                    query.close();
                    if(JRLog.isTrace(5)) {
                        String mName = name();
                        JRLog.trace(5, mName+"... Close rQuery after close all groups, rid = "
                                +key);
                    }
                    // A raw query that closes has its binding removed here. Bindings whose query
                    // is null or whose close fails are dropped by the clear() below.
                    localRawQueryIds.remove(key);
                }
                query = null;
            } catch (DSException e) {
                if(JRLog.isError(2)) {
                    JRLog.error(2, "Close raw data query (id: "
                            +key+" ) error! ", e);
                }
            }
        }
        localRawQueryIds.clear();
    }
    
    /**
     * 对于不需要缓存的可以即时close. 释放内存.
     */
    public IntVector closeDataBuffer(JetRptDataContainer rptDataContainer
            , int groupQueryId, int rawQueryId) {
        String instName = rptDataContainer.getInstName();
        if(JRLog.isTrace(5)) {
            JRLog.trace(5, name()+"\t... closeDataBuffer begin at: "
                    +(new java.sql.Timestamp(System.currentTimeMillis()))
                    +" , rptDataContainer = "
                    +" "+instName+", queryId = "
                    +groupQueryId+", with rid = "+rawQueryId);
        }
        if(groupManager != null) {
            groupManager.closeQuery(instName, groupQueryId, dataEngine);
        }
        IntVector rqueryIds = null;
        if(localRawQueryIds != null 
                && rawQueryId != -1) {
            rqueryIds = (IntVector)localRawQueryIds.get(rawQueryId);
        }
        if(rqueryIds != null) {
            rqueryIds.removeElement(groupQueryId);
        }
        queryRuntimeInfos.remove(groupQueryId);
        return rqueryIds;
    }

    /**
     * Any exception from closing is logged and not thrown.
     */
    public void clearMem() {
        try {
            /**
             * 释放所有GT Builder的资源.
             */
            this.closeAllGroups();
            if(queryErrors != null)
            	queryErrors.clear();
        } catch (Exception e) {
            if(JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
    }
    
    public void closeGroupQuery(JetRptDataContainer container, boolean origin) throws JRScheduleException {
        String instName = container.getInstName();
        if(JRLog.isTrace(5)) {
            JRLog.trace(5, name()+" closeGroupQuery("+instName+
                ") begin at:"
                +(new java.sql.Timestamp(System.currentTimeMillis())));
        }
        // Only the runtime infos of the closed ids are dropped. Their raw queries close once no
        // other group query uses them.
        List qids = this.groupManager.closeQueries(instName, origin, dataEngine);
        for(int i = 0; i < qids.size(); i++) {
            int qid = ((Integer)qids.get(i)).intValue();
            this.queryRuntimeInfos.remove(qid);
        }
        this.closeLocalRQuerysBasedQueryIds(qids);
    }
    
    /**
     * Removes each group id from every raw binding. For example, raw 7 bound to [3, 5] keeps [5]
     * after 3 closes, and when 5 closes the list empties, raw query 7 is closed and its binding
     * removed.
     */
    private void closeLocalRQuerysBasedQueryIds(List groupQueryIds) {
        if(JRLog.isTrace(5)) {
            JRLog.trace(5, name()
                +" closeLocalRQuerysBasedQueryIds("+groupQueryIds+") begin at:"
                +(new java.sql.Timestamp(System.currentTimeMillis())));
        }
        for(int i = 0; i < groupQueryIds.size(); i++) {
            int qid = ((Integer)groupQueryIds.get(i)).intValue();
            // The keys are read again for each group id, so bindings removed for an earlier id are
            // not visited.
            IntVector qids = localRawQueryIds.keys();
            if(qids != null) {
                for(int j = 0; j < qids.size(); j++) {
                    int qid1 = qids.elementAt(j);
                    try {
                        IntVector queryIds = 
                            (IntVector)localRawQueryIds.get(qid1);
                        if(queryIds != null) {
                            queryIds.removeElement(qid);
                            if(queryIds.size() == 0) {
                        		JRawDataQuery query = 
                        			(JRawDataQuery)dataEngine.getQuery(qid1);
                                if(query != null) {
                                    query.close();
                                    query = null;
                                    if(JRLog.isTrace(5)) {
                                        String mName = name();
                                        JRLog.trace(5, mName+"... Close rQuery after close groupQuerys: "
                                                +groupQueryIds+", rid = "
                                                +qid1);
                                    }
                                }
                                localRawQueryIds.remove(qid1);
                            }
                        }
                    } catch (DSException e) {
                        if(JRLog.isError(2)) {
                            JRLog.error(2, "Close raw data query (id: "
                                    +qid1+" ) error! ", e);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The binding is removed even when the data engine has no query for the id, but not when the
     * lookup or close throws.
     */
    public void closeLocalRQueryByRawId(int rid) {
        try {
            JRawDataQuery query = (JRawDataQuery)dataEngine.getQuery(rid);
            if(query != null) {
                query.close();
                if(JRLog.isTrace(5)) {
                    String mName = name();
                    JRLog.trace(5, mName+"... Close rQuery, rid = "
                            +rid);
                }
                query = null;
            }
            localRawQueryIds.remove(rid);
        } catch (DSException e) {
            if(JRLog.isError(2)) {
                JRLog.error(2, "Close raw data query (id: "
                        +rid+" ) error! ", e);
            }
        }
    }
    
    /**
     * Whether GTManager holds any group trees for reuse.
     */
    public boolean canGetOriginGroup() {
    	return this.groupManager.hasHolding();
    }
    
    public boolean canGetOriginGroup(String instName) {
    	return this.groupManager.hasHoldingQueries(instName);
    }
    
    public void moveCurGroupToOriginal(String instName) {
        this.groupManager.moveCurGroupToOriginal(instName);
    }
    
    public List getOriginQueryIds(JetRptDataContainer container) throws JRScheduleException {
    	String instName = container.getInstName();
    	return this.groupManager.getHoldingQueries(instName);
    }
    
    public List getCurQueryIds(JetRptDataContainer container) {
    	String instName = container.getInstName();
    	return this.groupManager.getQueries(instName);
    }
    
	/**
	 * With engine name R1 this gives "GTAccessor of R1 ". A null or empty engine name leaves just
	 * "GTAccessor" with trailing spaces.
	 */
	String name() {
		String eName = "";
		if(this.reportEngine != null) {
			eName = this.reportEngine.name();
		}
		if(eName != null && eName.length() > 0)
			eName = "of "+eName;
		return "GTAccessor "+eName+" ";
	}
	
	/**
	 * Closes everything in GTManager, then cancels, rather than closes, each bound raw query. Its
	 * binding is kept.
	 */
	public void stopRunning() {
		if(this.groupManager != null) {
			this.groupManager.closeAll(dataEngine);
		}
        IntVector keys = this.localRawQueryIds.keys();
        int size = keys == null? 0:keys.size();
        for(int i = 0; i < size; i++) {
            int key = keys.elementAt(i);
            try {
                JRawDataQuery query = 
                    (JRawDataQuery)dataEngine.getQuery(key);
                if(query != null) {
                    query.cancel(new CancelEvent("Close raw data query"));
                }
            } catch (DSException e) {
                if(JRLog.isError(2)) {
                    JRLog.error(2, e);
                }
            }
        }
    }
	
    /**
     * These protected methods only forward to the report engine and hold no state of their own.
     */
    protected int getNewSeriaNo() {
    	return this.reportEngine.getNewSeriaNo();
    }
    protected SubLinkProcessor getSubLinkProcessor() {
    	return this.reportEngine.getSubLinkProcessor();
    }
    protected Hashtable getParameters() {
    	return this.reportEngine.getParameters();
    }
    protected JRawDataQuery getShareRawDataQuery(JetRptDataContainer container) {
        return this.reportEngine.getShareRawDataQuery(container);
    }
    protected JetUUniverse getUniverse() {
        return this.reportEngine.getUniverse();
    }
    
    protected FormulaQueue getFormulaQueue(JetRptDataContainer container) {
        return this.reportEngine.getFormulaQueue(container);
    }
    
    protected JRptSetEngine getRptSetEngine() {
        return this.reportEngine.getRptSetEngine();
    }
    protected JavaFormula buildJavaFormula(Class javaClass) 
    		throws JRScheduleException {
    	return this.reportEngine.buildJavaFormula(javaClass);
    }
    protected Hashtable getBranchToFilter(JetRptDataContainer container, 
    		int maxL, ContainerInfo cInfo) throws JRScheduleException {
    	return this.reportEngine.getBranchToFilter(container, maxL, cInfo);
    }
    protected JetRptReport getRptReport() {
    	return this.reportEngine.getReport();
    }
    /**
     * Reads the engine's field directly, which is the same flag that preprocess() and
     * getGroupTree() test for waiting and notifying.
     */
    protected boolean isSingleThread() {
    	return this.reportEngine.singleThread;
    }
    
    protected Vector getListeners() {
    	return this.reportEngine.getListeners();
    }
    protected boolean isDbBufferFast() {
    	return this.reportEngine.isDbBufferFast();
    }
    
    protected boolean canCachedParamValue(JetRptDataContainer container, List conditionRecs) {
    	return this.reportEngine.canCachedParamValue(container, conditionRecs);
    }
    
    protected DbColDesc getSQLType(String dsName, String sql, String name) {
    	return this.reportEngine.getSQLType(dsName, sql, name);
    }
    
    /**
     * May return null, which getCurrQueryId() checks for and getGroupTree() does not.
     */
    protected ContainerInfo getContainerInfo(String instName) {
        return this.reportEngine.getContainerInfo(instName);
    }
}
