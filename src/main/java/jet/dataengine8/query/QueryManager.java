/*
 * Registers queries by id and builds, caches, cancels and closes the tasks that run them. Raw data
 * tasks are kept per raw data id as a list whose first entry is the raw data task itself and whose
 * later entries are filter/sort tasks layered on it; group, cube and HDS tasks are kept one per
 * id. Group and cube tasks find their base query in queryMap and reuse the raw task for it, and
 * iterative queries wrap the task of their own base. Cancel, close and monitoring calls walk the
 * same two maps, and each new task takes the thread priority that is set when it is created.
 */
package jet.dataengine8.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.AQueryTask;
import jet.dataengine8.core.ATask;
import jet.dataengine8.core.CubeQueryTask;
import jet.dataengine8.core.FilterSortTask;
import jet.dataengine8.core.GroupQueryTask;
import jet.dataengine8.core.HDSQueryTask;
import jet.dataengine8.core.IterativeQueryTask;
import jet.dataengine8.core.RawDataQueryTask;
import jet.dataengine8.core.SortConverter;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.dbbuffer.HDSEngine;
import jet.dataengine8.olap.core.CubeInstanceManager;
import jet.formula.SpecFormula;
import jet.universe.JetUField;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.util.CubeQueryInfo;
import jet.util.DataEngineInfo;
import jet.util.GroupQueryInfo;
import jet.util.HDSQueryInfo;
import jet.util.RawDataQueryInfo;

public class QueryManager {
	private final DSLog log = DSLog.getDSLog(getClass().getName());

	/**
	 * Registered queries by id; getQuery reads it without taking the manager lock.
	 */
	private final Map queryMap = new Hashtable();

	/**
	 * Maps an id either to an AQueryTask or, for raw data queries, to a list
	 * of TaskDesc.
	 */
	private final Map taskMap = new Hashtable();
	
	/**
	 * Per parent query id: FALSE after the first registeAssociate call for that parent, TRUE after
	 * any later call.
	 */
	private final Map associateFlags = new HashMap();
	/**
	 * Per parent query id, the sub-query ids registered under it, without duplicates;
	 * getAssociates returns this map itself.
	 */
	private final Map associates = new HashMap();

	private final DataEngineOption engineOption;

	/**
	 * Applied to each task when it is created; it is -1 until setThreadPriority is called, and a
	 * later change leaves existing tasks unchanged.
	 */
	private int threadPriority = -1;

	public QueryManager(DataEngineOption option) {
		this.engineOption = option;
	}

	public JQuery getQuery(Integer queryId) {
		return (JQuery) queryMap.get(queryId);
	}

	public JQuery getQuery(int queryId) {
		return (JQuery) queryMap.get(new Integer(queryId));
	}

	/**
	 * check whether there already exists a query with the same id.
	 */
	synchronized void checkQueryIdUnused(int queryId) throws DSException {
		// Fails with error 1063, carrying the id as text, when any query is already registered
		// under that id.
		if (queryMap.get(new Integer(queryId)) != null) {
			throw new DSException(1063, new Object[] {
					String.valueOf(queryId) });
		}
	}

	/**
	 * register query
	 */
	synchronized void registerQuery(AQuery query) {
		// Replaces any query already held under the same id without closing that query's tasks.
		queryMap.put(query.id, query);
	}

	synchronized void removeQuery(AQuery query) throws DSException {
		queryMap.remove(query.id);
		// The query leaves the map before its tasks are closed, so a close that throws still
		// leaves the query unregistered.
		closeTasks(query);
	}

	synchronized void closeTasks(AQuery query) throws DSException {
		// Raw data queries own a list of task descriptors, and every one of them is closed; other
		// queries own a single task. The entry is removed before closing, so a second call finds
		// nothing and returns.
		if (query instanceof JRawDataQuery) {
			List stack = (List) taskMap.remove(query.id);
			if (stack == null)
				return;
			for (Iterator it = stack.iterator(); it.hasNext();) {
				TaskDesc task = (TaskDesc) it.next();
				task.close();
			}
		} else {
			AQueryTask task = (AQueryTask) taskMap.remove(query.id);
			if (task == null) {
				return;
			}
			task.close();
		}
	}

	public synchronized RawDataQueryTask getOrCreateTask(JRawDataQuery query)
			throws DSException {
		// Elapsed time is logged in the finally block, so it is reported even when task creation
		// throws.
		long start = System.currentTimeMillis();
		try{
			// Keyed by raw data id rather than query id, so raw queries that share a raw data id
			// share one task list.
			Integer key = new Integer(query.getRawDataId());
			List stack = (List) taskMap.get(key);
	
			if (stack == null) {
				stack = new LinkedList();
				this.taskMap.put(key, stack);
			}
	
			// Only an empty list gets a new raw task, built with this query's own sorter;
			// otherwise element 0 is returned, which is the raw task of whichever query filled the
			// list, even if its sorter differs.
			if (stack.isEmpty()) {
				RawDataQueryTask rawTask = new RawDataQueryTask(query, engineOption, null, query.getSorter());
				rawTask.setThreadPriority(threadPriority);
	
				TaskDesc taskD = new TaskDesc();
				taskD.task = rawTask;
	
				stack.add(taskD);
				return rawTask;
			} else {
				TaskDesc taskD = (TaskDesc) stack.get(0);
				return (RawDataQueryTask) taskD.task;
			}
		} finally{
			log.info(1008,
					new Object[]{"RawDataQueryTask", 
						String.valueOf(query.getQueryId()), 
						String.valueOf((System.currentTimeMillis() - start))});
		}
	}

	public synchronized GroupQueryTask getOrCreateTask(JGroupQuery query)
			throws DSException {
		long start = System.currentTimeMillis();
		try{
			Integer key = new Integer(query.getGroupQueryId());
			// A group query keeps at most one task, and later calls for the same id get the cached
			// one.
			GroupQueryTask task = (GroupQueryTask) taskMap.get(key);
			if (task != null) {
				return task;
			}
			
			Integer baseKey = new Integer(query.getBaseId()); 
			// The base id must name a registered raw data query; the assert checks this only when
			// assertions are enabled.
			Object baseQuery = this.queryMap.get(baseKey);
			assert (baseQuery instanceof JRawDataQuery);
			// Resolves the whole base chain (iterative wrappers, then the raw or filter/sort task)
			// before the group task is built on top of it.
			AQueryTask baseTask = getOrCreateBaseTask((JRawDataQuery) baseQuery, query);
			task = new GroupQueryTask(query, engineOption, baseTask, (JRawDataQuery)baseQuery);
			task.setThreadPriority(threadPriority);
			taskMap.put(key, task);
			return task;
		} finally {
			log.info(1008,
					new Object[] {"GroupQueryTask",
							String.valueOf(query.getQueryId()),
							String.valueOf((System.currentTimeMillis() - start))});
		}
	}
	
	/**
	 * Recurses through nested iterative queries until it reaches a plain raw data query, whose
	 * task comes from getOrCreateFilteredTask. On the way back up, each iterative level wraps the
	 * task below it in a new IterativeQueryTask and stores it as a one-element list under that
	 * iterative query's id, replacing any list already there. In the shown code it is called only
	 * while the manager lock is held.
	 */
	private AQueryTask getOrCreateBaseTask(JRawDataQuery baseQuery, JGroupQuery groupQuery) throws DSException{
		if(!(baseQuery instanceof IterativeQuery)){
			// baseQuery can't be a IterativeQuery
			return getOrCreateFilteredTask(baseQuery, groupQuery);
		}else{
			IterativeQuery iterQuery = (IterativeQuery)baseQuery;

			Integer baseKey = new Integer(iterQuery.getBaseId());
			Object innerBaseQuery = this.queryMap.get(baseKey);
			assert (innerBaseQuery instanceof JRawDataQuery);

			AQueryTask rawTask = getOrCreateBaseTask((JRawDataQuery)innerBaseQuery, groupQuery);
			IterativeQueryTask iterTask = new IterativeQueryTask(iterQuery, engineOption, rawTask);
			iterTask.setThreadPriority(threadPriority);
			
			List stack = new ArrayList();
			TaskDesc desc = new TaskDesc();
			desc.task = iterTask;
			stack.add(desc);
			taskMap.put(new Integer(baseQuery.getQueryId()), stack);
			return iterTask;
		}
	}
	
	/**
	 * Returns the raw data task for the base query of groupQuery, or a cached
	 * filter/sort task on top of it when a record level filter or a sort is needed.
	 * 
	 * @param baseQuery the query which is the base query of groupQuery
	 * @param groupQuery 
	 */
	private synchronized AQueryTask getOrCreateFilteredTask(JRawDataQuery baseQuery, JGroupQuery groupQuery)
	throws DSException {
		long start = System.currentTimeMillis();
		ISortExpression sortExp =null;
		try{
			// This list is shared with getOrCreateTask(JRawDataQuery). Index 0 holds the raw task,
			// and higher indexes hold filter/sort tasks ordered from least to most recently used.
			Integer baseKey = new Integer(baseQuery.getRawDataId());
			List rawTaskStack = (List) this.taskMap.get(baseKey);
			boolean newStack = false;
			if (rawTaskStack == null) {
				rawTaskStack = new LinkedList();
				newStack = true;
			}
	
			boolean needSort = false;
	
			// Sorting is pushed into the raw query only when the group query's option allows it
			// and the base query supports it.
			boolean support = groupQuery.getOption().isPushdownOrder() && baseQuery.supportPushdown();
			boolean hasValueChange = hasValueChangeFormula(groupQuery);
			if(support){
				sortExp = createSortExpression(baseQuery, groupQuery);
			}
			
			TaskDesc taskD = null;
			// The first caller sets the raw task's sort for every query that shares this raw data
			// id. Without pushdown, a value-change special formula makes this group query ask for
			// a client-side sort layered on the raw task.
			if (rawTaskStack.isEmpty()) {
				taskD = new TaskDesc();
				
				taskD.setExp(sortExp);
				taskD.task = new RawDataQueryTask(baseQuery, engineOption, null, sortExp);
				taskD.task.setThreadPriority(threadPriority);
				rawTaskStack.add(taskD);
				if (!support && hasValueChange) {
					needSort = true;
				}
			} else {
				taskD = (TaskDesc) rawTaskStack.get(0);
				// When the cached raw task was built with a different sort expression (compared by
				// text), it does not deliver this group query's order, so server sorting is
				// switched off in its group models.
				if (!taskD.equlasExp(sortExp)) {
					if(needSort){
						needSort = true;
					}else{
						disableServerSorting(groupQuery.getGroupModel());
					}
				}
			}
	
			// A new list is stored only at this point, after its raw task has been added.
			if (newStack) {
				this.taskMap.put(baseKey, rawTaskStack);
			}
	
			ITupleExpression tupleExp = (ITupleExpression) groupQuery.getRecordLevelFilter();
	
			IExpression exp = null;
			// Four cases. No filter and no sort returns the raw task itself. A filter alone has
			// its parameters replaced by constant values. A sort alone is built from the group
			// model with no custom expression. With both, the constant filter is folded into the
			// sort expression.
			if (tupleExp == null && !needSort) {
				return taskD.task;
			}else if (tupleExp != null && !needSort) {
				exp = ExpressionToolKit.changeParam2Constant(tupleExp, 
					groupQuery.getParameterValues().getParameterDescriptions());
			} else if (tupleExp == null && needSort){
				ITupleExpression customSort = null;
				GroupModel model = groupQuery.getGroupModel();
				exp = SortConverter.convert(customSort, model);
			} else {
				exp = ExpressionToolKit.changeParam2Constant(tupleExp, 
					groupQuery.getParameterValues().getParameterDescriptions());
				GroupModel model = groupQuery.getGroupModel();
				exp = SortConverter.convert((ITupleExpression)exp, model);
			}
			
			// Descriptors match on expression text through TaskDesc.equals, so group queries with
			// the same filter and sort reuse one filter/sort task.
			TaskDesc prepareTask = new TaskDesc();
			prepareTask.setExp(exp);
			int index = rawTaskStack.indexOf(prepareTask);
			if (index == -1) {
				prepareTask.task = new FilterSortTask(baseQuery, engineOption, exp, (RawDataQueryTask) taskD.task);
				prepareTask.task.setThreadPriority(threadPriority);
				rawTaskStack.add(prepareTask);
				// Caps the list at 32 entries. Index 1 holds the least recently used filter/sort
				// task, while the raw task at index 0 is kept. For example, adding a 32nd
				// filter/sort task makes the size 33, and the task at index 1 is dropped.
				if (rawTaskStack.size() > 32) {
					rawTaskStack.remove(1);
				}
			} else {
				// A cached task that matches is moved to the end, so the list stays ordered from
				// least to most recently used.
				taskD = (TaskDesc) rawTaskStack.get(index);
				prepareTask = (TaskDesc) rawTaskStack.remove(index);
				rawTaskStack.add(prepareTask);
			}
			return prepareTask.task;
		} finally{
			// Timing is logged whether the method returns or throws.
			log.outline(1009, 
					new Object[]{"RawDataQueryTask", 
						String.valueOf(baseQuery.getQueryId()), 
						null,
						String.valueOf((System.currentTimeMillis() - start))});
		}
	}
	
	/**
	 * Returns true as soon as one special group formula is a value-change formula; an empty
	 * formula array gives false.
	 */
	private boolean hasValueChangeFormula(JGroupQuery query) throws DSException{
		SpecFormula[] sps = query.getSpecialGroupFormulas();
		boolean isValueChange = false;
		for(int i = 0; i < sps.length;i++){
			if(sps[i].isValueChange()){
				isValueChange = true;
				break;
			}
		}
		return isValueChange;
	}

	/**
	 * Builds the pushdown sort from the group model using only those mapping names of the base
	 * query that the data source's catalog resolves to a field or a query field. Names that
	 * resolve to anything else are left out of the sort. A ConditionException from the conversion
	 * is rethrown as DSException 1081 with its message.
	 */
	private ISortExpression createSortExpression(JRawDataQuery baseQuery, JGroupQuery groupQuery) throws DSException{
		JetUUniverse catalog = null;
		String dsName = null;
		if (baseQuery instanceof JDataSourceQuery) {
			catalog = ((JDataSourceQuery) baseQuery).getCatalog();
			dsName = ((JDataSourceQuery) baseQuery).getDataSourceName();
		} else if (baseQuery instanceof JDemandQuery) {
			catalog = ((JDemandQuery) baseQuery).getCatalog();
			dsName = ((JDemandQuery) baseQuery).getDataSourceName();
		}
		List names = new ArrayList();
		String[] fields = baseQuery.getMappingNames();
		for (int i = 0; i < fields.length; i++) {
			JetUResourceEntity entity = catalog.getResourceByName(dsName, null, fields[i]);
			if (entity instanceof JetUField || entity instanceof JetUQueryField) {
				names.add(fields[i]);
			}
		}
		String[] temp = new String[names.size()];
		names.toArray(temp);
		ISortExpression exp = null;
		try {
			exp = SortConverter.convert(groupQuery.getGroupModel(), temp);
		} catch (ConditionException e) {
			throw new DSException(1081, 
				new Object[]{e.getMessage()}, e);
		}
		return exp;
	}
	
	/**
	 * Turns off sort-by-server on each level of the group model chain, and then on each level of
	 * the last leaf's sort group chain, that has a preprocess and an order-before-grouping value
	 * other than 3. Other levels keep their setting.
	 */
	private void disableServerSorting(GroupModel groupModel){
		GroupModel child = groupModel;
		while (child != null) {
			if (child.getPreprocess() != null  && child.getOrderBeforeGrouping() != 3) {
				child.setSortByServer(false);
			}
			child = child.nextGroupModel();
		}
		
		GroupModel sortGroup = ((LeafGroupModel)groupModel.getLastLeaf()).getSortGroupInLeaf();
		while (sortGroup != null) {
			if (sortGroup.getPreprocess() != null  && sortGroup.getOrderBeforeGrouping() != 3) {
				sortGroup.setSortByServer(false);
			}
			sortGroup = sortGroup.nextGroupModel();
		}
	}

	public synchronized CubeQueryTask getOrCreateTask(JCubeQuery query, CubeInstanceManager InstanceManager) 
	throws DSException {
		long start = System.currentTimeMillis();
		try{
			// Cached per cube query id, in the same way as group tasks.
			Integer key = new Integer(query.getCubeQueryId());
			CubeQueryTask task = (CubeQueryTask) taskMap.get(key);
			if (task != null) {
				return task;
			}
	
			Integer baseKey = new Integer(query.getBaseId());
			JRawDataQuery baseQuery = (JRawDataQuery) queryMap.get(baseKey);
	
			// The nested synchronized call reenters the lock this thread already holds. It returns
			// element 0 of the base raw data id's list, so the cube task reads from the shared raw
			// task and has no filter/sort layer.
			RawDataQueryTask rawTask = getOrCreateTask(baseQuery);
	
			task = new CubeQueryTask(query, engineOption, rawTask, InstanceManager);
			task.setThreadPriority(threadPriority);
			
			taskMap.put(key, task);
			
			return task;
		} finally{
			log.info(1008,
					new Object[]{"GroupQueryTask", 
						String.valueOf(query.getQueryId()), 
						String.valueOf((System.currentTimeMillis() - start))});
		}
	}

	public synchronized HDSQueryTask getOrCreateTask(JHDSQuery query)
			throws DSException {
		// HDS tasks are keyed by query id and built from the query alone, with no base task.
		Integer key = new Integer(query.getQueryId());
		HDSQueryTask hdsTask = (HDSQueryTask) taskMap.get(key);
		if (hdsTask == null) {
			
			hdsTask = new HDSQueryTask(query, engineOption);
			hdsTask.setThreadPriority(threadPriority);
			taskMap.put(key, hdsTask);
		}
		return hdsTask;
	}

	/**
	 * if the query has a task, cancel this task
	 */
	public synchronized void cancelQuery(Integer id, CancelEvent ce)
			throws DSException {
		// The kind of query decides how its entry is read: a list for raw data queries, a single
		// task otherwise. An id with no task returns quietly.
		JQuery query = getQuery(id);

		if (query instanceof JRawDataQuery) {
			List stack = (List) taskMap.get(id);
			if (stack == null)
				return;
			for (Iterator it = stack.iterator(); it.hasNext();) {
				TaskDesc task = (TaskDesc) it.next();
				task.cancel(ce);
			}
		} else {
			AQueryTask task = (AQueryTask) taskMap.get(id);
			// Tasks that are already canceled or in error are left alone, as TaskDesc.cancel does
			// for each entry of a raw data list.
			if (task == null || task.isCanceled() || task.isError()) {
				return;
			}

			task.cancel(ce);
		}
	}

	/**
	 * close this query manager
	 * 
	 * @throws DSException
	 */
	public synchronized void close() throws DSException {
		// Iterates over a copy of the registered queries, so queryMap can change while each query
		// closes.
		Iterator it = new ArrayList(this.queryMap.values()).iterator();
		while (it.hasNext()) {
			JQuery query = (JQuery) it.next();
			query.close();
		}
	}

	/**
	 * cancel all queries in this query manager
	 * 
	 * @throws DSException
	 */
	public synchronized void cancelAllQuery(CancelEvent ce) throws DSException {
		// Each query is canceled through the query object itself, iterating over a copy of the
		// registered queries.
		Iterator it = new ArrayList(this.queryMap.values()).iterator();
		while (it.hasNext()) {
			JQuery query = (JQuery) it.next();
			query.cancel(ce);
		}
	}

	Map getAssociates() {
		return this.associates;
	}

	public Thread[] getThreadList() {
		List c = new ArrayList();
		// For a raw task list, every descriptor's task adds its threads, not only the raw task at
		// index 0.
		for (Iterator it = this.taskMap.values().iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof List) {
				List l = (List) obj;
				for (int i = 0; i < l.size(); i++) {
					TaskDesc td = (TaskDesc) l.get(i);
					this.addThreads(c, td.task.getThreadList());
				}
			} else if (obj instanceof AQueryTask) {
				addThreads(c, ((ATask) obj).getThreadList());
			} else {
				assert (false) : "unknown item: " + obj;
			}
		}
		return (Thread[]) c.toArray(new Thread[c.size()]);
	}

	private void addThreads(List c, Thread[] thread) {
		for (int i = 0; i < thread.length; i++) {
			c.add(thread[i]);
		}
	}

	/**
	 * Records that the sub-query depends on the parent query. The flag of the
	 * parent becomes true once it has been registered more than once.
	 * 
	 * @param parentQueryId the id of the parent query
	 * @param subQueryId the id of the sub-query
	 */
	public void registeAssociate(int parentQueryId, int subQueryId) {
		// Example: registering parent 5 with sub-queries 7, 8 and then 7 again leaves the flag
		// TRUE and the list [7, 8].
		Integer r = new Integer(parentQueryId); // root ID
		Boolean flag = (Boolean) this.associateFlags.get(r);
		if (flag == null) {
			this.associateFlags.put(r, Boolean.FALSE);
		} else {
			if (!flag.booleanValue()) {
				this.associateFlags.put(r, Boolean.TRUE);
			}
		}

		List ids = (List) associates.get(r);
		if (ids == null) {
			ids = new ArrayList();
			associates.put(r, ids);
		}

		Integer subID = new Integer(subQueryId);
		if (!ids.contains(subID)) {
			ids.add(subID);
		}
	}

	public void getTaskInfo(DataEngineInfo info) {
		List rawanswer = new ArrayList();
		List hdsanswer = new ArrayList();
		List groupanswer = new ArrayList();
		List cubeanswer = new ArrayList();

		// Each entry gives at most one info record; for a raw task list only the raw task at index
		// 0 is reported, not its filter/sort tasks.
		Iterator itr = taskMap.keySet().iterator();
		while (itr.hasNext()) {
			Object key = itr.next();
			Object value = taskMap.get(key);
			ATask task = null;

			int queryID = ((Integer) key).intValue();
			if (value instanceof java.util.List) {
				task = ((TaskDesc) ((List) value).get(0)).task;
			} else if (value instanceof AQueryTask) {
				task = (ATask) value;
			} else {
				assert (false) : "unknown item: " + value;
			}
			if (task instanceof RawDataQueryTask) {
				RawDataQueryTask taskBase = (RawDataQueryTask) task;
				FetchMessage msg = null;
				boolean errorflag = false;
				// A raw task whose fetch message cannot be read, because DSException or
				// JRStopEngineException is thrown, is left out of the report.
				try{
					msg = taskBase.getFetchMessage();
				}catch(DSException e){
					errorflag = true;
				}catch(JRStopEngineException e)
				{
					errorflag = true;
				}
				if (!errorflag) {
					RawDataQueryInfo rawinfo = new RawDataQueryInfo();
					rawinfo.setQueryID(queryID);
					rawinfo.setIsRunning(task.isProcessing());
					rawinfo.setBeginGetResultset(msg.isBeginGetResultSet());
					rawinfo.setGotResultset(msg.isHasGottenResultSet());
					rawinfo.setFetchedRecord(msg.getFetchRecordNO());
					rawinfo.setThread(this.getPrimaryThread(task));
					rawanswer.add(rawinfo);
				}
			} else if (task instanceof HDSEngine) {
				HDSQueryInfo hdsinfo = new HDSQueryInfo();
				hdsinfo.setQueryID(queryID);
				hdsinfo.setIsRunning(task.isProcessing());
				hdsinfo.setIsFinished(task.isSuccess());
				hdsinfo.setThread(this.getPrimaryThread(task));
				hdsanswer.add(hdsinfo);
			} else if (task instanceof GroupQueryTask) {
				GroupQueryInfo groupinfo = new GroupQueryInfo();
				groupinfo.setQueryID(queryID);
				groupinfo.setIsRunning(task.isProcessing());
				groupinfo.setIsFinished(task.isSuccess());
				groupinfo.setThread(this.getPrimaryThread(task));
				groupanswer.add(groupinfo);
			} else if (task instanceof CubeQueryTask) {
				CubeQueryInfo cubeinfo = new CubeQueryInfo();
				cubeinfo.setQueryID(queryID);
				cubeinfo.setIsRunning(task.isProcessing());
				cubeinfo.setIsFinished(task.isSuccess());
				cubeinfo.setThread(this.getPrimaryThread(task));
				
				cubeanswer.add(cubeinfo);
			}
		}
		// Each task kind is handed over as its own typed array, and an empty list gives an empty
		// array.
		CubeQueryInfo[] cubeanswers= new CubeQueryInfo[cubeanswer.size()];
		cubeanswer.toArray(cubeanswers);
		info.setCubeQueryInfo(cubeanswers);
		
		GroupQueryInfo[] group= new GroupQueryInfo[groupanswer.size()];
		groupanswer.toArray(group);
		info.setGroupQueryInfo(group);
		
		
		HDSQueryInfo[] hdsanswers= new HDSQueryInfo[hdsanswer.size()];
		hdsanswer.toArray(hdsanswers);
		info.setHDSQueryInfo(hdsanswers);
		
		RawDataQueryInfo[] rawdataanswers= new RawDataQueryInfo[rawanswer.size()];
		rawanswer.toArray(rawdataanswers);
		info.setRawDataQueryInfo(rawdataanswers);
	}

	/**
	 * The first thread counts as the task's primary thread; a task with no threads gives null.
	 */
	private Thread getPrimaryThread(ATask task) {
		Thread[] threads = task.getThreadList();
		if (threads.length == 0) {
			return null;
		} else {
			return threads[0];
		}
	}

	public DataEngineOption getEngineOption() {
		return this.engineOption;
	}

	public void setThreadPriority(int p) {
		this.threadPriority = p;
	}

}
