/*
 * Tracks the group queries of each data container in two tables. A GTWorkingTable holds the active
 * query ids with a cursor index and status per container; a GTHoldingTable holds ids that are set
 * aside but not yet closed. registerDataContainer adds a query id and returns the container's
 * current index, and hasNext, advance and getGroup walk the working list, fetching results from
 * the JDataEngine. preprocess, closeQueries, closeQuery and closeAllGroups close queries and move
 * or drop ids, while closeAll only cancels queries and leaves both tables as they are. Errors from
 * closing or cancelling a query are logged and do not stop the remaining ids.
 */
package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.listener.CancelEvent;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ForceExpiredTable;

/** Manage the group queries. */
public class GTManager {
	
	/**
	 * Active query ids per container, together with the cursor index and status that
	 * getCurrentIndex, hasNext, advance and getStatus read.
	 */
	private GTWorkingTable workingTable;
	/**
	 * Ids moved out of the working table without being closed; closeQueries with hold set and
	 * closeAllGroups close them later.
	 */
	private GTHoldingTable holdingTable;
	
	public final static int STATUS_CREATING = 0;
	public final static int STATUS_PROVIDING = 1;
	public final static int STATUS_NOTEXIST = 2;
	public final static int STATUS_RECREATING = 3;
	
	public GTManager() {
		workingTable = new GTWorkingTable();
		holdingTable = new GTHoldingTable();
	}

	int registerDataContainer(String dcInsName, JQuery query) throws DSException, JRScheduleException, JRStopEngineException {

		int groupQueryId = query.getQueryId();
		workingTable.register(dcInsName, groupQueryId);

		JRLog.trace(6, "GTManager.registerDataContainer(..)---dataContainer:"
				+ dcInsName + "    GroupQueryId:" + groupQueryId);

		// The container was registered just above, so a JRScheduleException from this lookup is
		// turned into an unchecked RuntimeException instead of being passed on.
		try {
			// return the current cursor position of the specified dcInsName
			return workingTable.getCurrentIndex(dcInsName);
		} catch (JRScheduleException e) {
			JRLog.error(2, "Should never reach here,unpredictable error happen!!");
			throw new RuntimeException("Should never reach here,unpredictable error happen!!");
		}
	}

	/** Get the current index of the specified dcInsName */
	int getCursorPosition(String dcInsName) throws JRScheduleException {
		// Although the method declares JRScheduleException, a failed lookup reaches the caller as
		// a RuntimeException.
		JRLog.trace(6, "GTManager.getCursorPosition(..)---dataContainer:" + dcInsName);
		try {
			//return the current cursor position of the specified dcInsName
			return workingTable.getCurrentIndex(dcInsName);
		} catch (JRScheduleException e) {
			JRLog.error(2,	"Should never reach here,unpredictable error happen!!");
			throw new RuntimeException("Should never reach here,unpredictable error happen!!");
		}
	}

	/** Close group queries again according to ForceExpiredTable.
	*/
	List preprocess(ForceExpiredTable forceExpiredTable, JDataEngine engine) {
		JRLog.trace(6, "GTManager.preprocess()!");

		List queries = new ArrayList();
		if (forceExpiredTable == null){
			return queries;
		}

		// Each element says whether its queries are held. Queries that are not held are closed and
		// their ids returned; held ids move to the holding table unclosed. In both cases the
		// container leaves the working table, and a name with no working entry is skipped.
		List expiredElements = forceExpiredTable.getExpiredDataContainersEx();
		int size = expiredElements.size();
		for (int i = 0; i < size; i++) {
			ForceExpiredTable.Element element = (ForceExpiredTable.Element)expiredElements.get(i);
			String dcInsName = element.getDcInsName();
			boolean holding = element.isHolding();

			List groupQueryIds = workingTable.getGroupQueryIds(dcInsName);
			if (groupQueryIds != null) {
				List temp = new ArrayList();
				if (!holding) {
					temp = closeGroupQueries(dcInsName, groupQueryIds, engine);
					// Only ids whose query was found and closed without error are added to the
					// returned list.
					int removeSize = temp.size();
					for (int j = 0; j < removeSize; j++) {
						queries.add(temp.get(j));
					}
				} else {
					// the queries are moved to the holding table
					holdingTable.put(dcInsName, groupQueryIds);
				}
				workingTable.unregister(dcInsName);
			}
		}
		
		// Every container still in the working table has its index reset once the expired ones are
		// gone, even when nothing was removed.
		resetIndexes(); // reset the indexes of the remaining data containers
		
		return queries;
	}
		
	/** Moves the current group queries of the data container from the working table to the holding table.
	 */
	public void moveCurGroupToOriginal(String dcInsName) {
		JRLog.trace(6, "GTManager.moveCurGroupToOriginal()!");
				
		// Does nothing when the container has no working entry. The queries are not closed, and
		// put replaces any list the holding table already has for this name.
		List groupQueryIds = workingTable.getGroupQueryIds(dcInsName);
		if (groupQueryIds != null) {
			workingTable.unregister(dcInsName);
			holdingTable.put(dcInsName, groupQueryIds);
		}
	}
	
	/**
	 * A null or empty id list returns an empty list. For each id, a query the engine no longer has
	 * is skipped, and a DSException is logged so the loop continues; the result lists only the ids
	 * actually closed.
	 */
	private List closeGroupQueries(String dcInsName, List groupQueryIds, JDataEngine engine) {
		List removed = new ArrayList();
		if (groupQueryIds == null || groupQueryIds.isEmpty()) {
			return removed;
		}

		int size = groupQueryIds.size();
		for (int i = 0; i < size; i++) {
			Integer queryId = (Integer)groupQueryIds.get(i);
			try {
				JQuery gq = engine.getQuery(queryId.intValue());
				if (gq != null) {
					JRLog.trace(6, "GTManager.closeGroupQuery(..)---dataContainer:"
							+ dcInsName
							+ "    GroupQueryId:" + queryId.intValue()
							+ "    JQuery:"
							+ gq);
					gq.close();
					removed.add(queryId);
				}
			} catch (DSException e) {
				JRLog.error(2, e);
			}
		}
		return removed;
	}
	
	private void resetIndexes() {
		List names = workingTable.getContainerNames();
		int size = names.size();
		for (int i = 0; i < size; i++) {
			String name = (String)names.get(i);
			workingTable.resetIndex(name);
		}
	}

	/** Get the group of the specified data container from the group query identified by its index. */
	Group getGroup(String dcInsName, int index, JDataEngine engine) throws DSException, JRScheduleException, JRStopEngineException {
		// The index is a position in the container's id list, and the group is fetched from the
		// engine on each call.
		return engine.getResult(workingTable.getGroupQueryId(dcInsName, index));
	}

	/** Whether the specified container has next. */
	boolean hasNext(String dcInsName) {
		return workingTable.hasNext(dcInsName);
	}

	/** Move the cursor of the specified container to the next position. */
	void advance(String dcInsName) {
		workingTable.advance(dcInsName);
	}

	void submit() {
		JRLog.trace(6, "GTManager.submitGTWorkingTable()!");
		
		// Only resets the status of every working container; nothing is closed or removed.
		workingTable.resetAllStatus();
	}

	int getStatus(String dcInsName) {
		return workingTable.getStatus(dcInsName);
	}
	
	/** Close all group queries in working table and holding table.
	 */
	void closeAllGroups(JDataEngine engine) {
		JRLog.trace(6, new StringBuffer().append("GTManager.closeAllGroup()..., param: ").append(engine).toString());
		// The working table is closed first, then the holding table, and each is emptied when its
		// pass ends.
		closeWorkingTable(engine);
		closeHoldingTable(engine);
	}
	
	private void closeWorkingTable(JDataEngine engine) {
		List dataContainers = workingTable.getContainerNames();
		int size = dataContainers.size();
		for (int i = 0; i < size; i++) {
			String dcInsName = (String)dataContainers.get(i);
			closeWorkingQueries(dcInsName, engine);
		}
		workingTable.clear();
	}
	
	/**
	 * The container is unregistered even when some closes failed, so the ids of queries that were
	 * not closed are dropped as well.
	 */
	private List closeWorkingQueries(String dcInsName, JDataEngine engine) {
		List temp = null;
		List groupQueryIds = workingTable.getGroupQueryIds(dcInsName);
		temp = closeGroupQueries(dcInsName, groupQueryIds, engine);
		workingTable.unregister(dcInsName);
		return temp;
	}
	
	private void closeHoldingTable(JDataEngine engine) {
		List dataContainers = holdingTable.keys();
		int size = dataContainers.size();
		for (int i = 0; i < size; i++) {
			String dcInsName = (String)dataContainers.get(i);
			closeWithGroupTree(dcInsName, engine);
		}
		holdingTable.clear();
	}

	int getCurrentGroupQueryId(String dcInsName) throws JRScheduleException {
		return workingTable.getCurrentGroupQueryId(dcInsName);
	}

	/**
	 * Matches by object identity: returns the position of the first id whose engine result is the
	 * very object passed in, skipping ids whose lookup throws. It throws 220047 when the container
	 * is not registered and 220048 when no id matches.
	 */
	int findGroupIndex(String dcInsName, Group group, JDataEngine engine) throws DSException, JRScheduleException, JRStopEngineException {
		List groupQueryIds = workingTable.getGroupQueryIds(dcInsName);
		if (groupQueryIds == null) {
			String msg = "GTWorkingTable error: data container :" + dcInsName
					 + " does not exist in workingTable!!,you must register it first!!!";
			JRLog.error(2,msg);
			throw new JRScheduleException(220047, new String[]{"error: data container :" + dcInsName
					 + " does not exist in workingTable!!,you must register it first!!!"}, null);
		}
		
		for (int i = 0; i < groupQueryIds.size(); i++) {
			int queryId = ((Integer)groupQueryIds.get(i)).intValue();
			try {
				Group tempGroup = engine.getResult(queryId);
				if (tempGroup == group) //use '==' not 'equals(..)'
					return i;
			} catch (DSException e) { //ignore
			}
		}
		throw new JRScheduleException(220048,
				new String[]{"fail to find group query id of the specified group tree in workingTable."}, null);
	}

	int findQueryIndex(String dcInsName, int queryId) throws JRScheduleException, JRStopEngineException {
		List groupQueryIds = workingTable.getGroupQueryIds(dcInsName);
		if (groupQueryIds == null) {
			String msg = "GTWorkingTable error: data container :" + dcInsName
					 + " does not exist in workingTable!!,you must register it first!!!";
			JRLog.error(2,msg);
			throw new JRScheduleException(220047, new String[]{"error: data container :" + dcInsName
					 + " does not exist in workingTable!!,you must register it first!!!"}, null);
		}
		
		// Searches from the end, so with repeated ids the last position wins; ids [5, 7, 5] and
		// query 5 give index 2.
		for (int i = groupQueryIds.size() - 1; i >= 0; i--) {
			int tempId = ((Integer)groupQueryIds.get(i)).intValue();
			if (tempId == queryId) {
				return i;
			}
		}
		throw new JRScheduleException(220048,
				new String[]{"fail to find query index of the specified query id in workingTable."}, null);
	}

	/**
	 * Keys are the working container names at call time, and the values are the lists
	 * getGroupQueryIds returns for them.
	 */
	HashMap snapshot() {
		HashMap snapshot = new HashMap();
		List keys = workingTable.getContainerNames();
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			snapshot.put(key, workingTable.getGroupQueryIds(key));
		}
		return snapshot;
	}

	/** get queryIds that attach to the specified dataContainer */
	List getQueries(String dcInsName) {
		// A missing container yields a new empty list, so callers need no null check; adding to
		// that list changes no table.
		List queries = workingTable.getGroupQueryIds(dcInsName);
		if (queries == null) {
			return new ArrayList();
		}
		return queries;
	}

	/** get the queries that are holding to the specified dataContainer */
	List getHoldingQueries(String dcInsName) {
		List queries = holdingTable.get(dcInsName);
		if (queries == null) {
			return new ArrayList();
		}
		return queries;
	}

    /**
     * Closes the container's held ids and removes its holding entry whatever the outcome,
     * returning only the ids actually closed.
     */
    private List closeWithGroupTree(String dcInsName, JDataEngine engine) {
    	List holdingQueryIds = holdingTable.get(dcInsName);
    	List removed = closeGroupQueries(dcInsName, holdingQueryIds, engine);
    	holdingTable.remove(dcInsName);
    	return removed;
	}


    void closeAll(JDataEngine engine) {
		// Unlike closeAllGroups, this cancels working queries and then held queries with a
		// CancelEvent, without closing them or removing any table entry.
		closeWithoutGroupTree(engine);
		stopHoldingQueries(engine);
	}
    
	private void closeWithoutGroupTree(JDataEngine engine) {
		List dataContainers = workingTable.getContainerNames();
    	int size = dataContainers.size();
    	for (int i = 0; i < size; i++) {
    		String dcInsName = (String)dataContainers.get(i);
    		stopGroupQuery(dcInsName, workingTable.getGroupQueryIds(dcInsName), engine);
    	}
	}
    
	private void stopHoldingQueries(JDataEngine engine) {
		List dataContainers = holdingTable.keys();
		int size = dataContainers.size();
		for (int i = 0; i < size; i++) {
			String dcInsName = (String)dataContainers.get(i);
			stopGroupQuery(dcInsName, holdingTable.get(dcInsName), engine);
		}
	}
	
	private void stopGroupQuery(String dcInsName, List groupQueryIds, JDataEngine engine) {
		// A null or empty list is ignored; otherwise each failure is logged and the remaining ids
		// are still cancelled.
		if (groupQueryIds == null || groupQueryIds.isEmpty()) {
			return;
		}
		int size = groupQueryIds.size();
		for (int i = 0; i < size; i++) {
			int queryId = ((Integer)groupQueryIds.get(i)).intValue();
			try {
				JQuery query = engine.getQuery(queryId);
				if (query != null) {
					JRLog.trace(6, "GTManager.stopGroupQuery(..)---dataContainer:"
						+ dcInsName
						+ "    GroupQueryId:" + queryId
						+ "    JQuery:" + query);
					query.cancel(new CancelEvent("Stop group query"));
				}
			} catch (DSException e) {
				JRLog.error(2, e);
			}
		}
	}

    List closeQueries(String dcInsName, boolean hold, JDataEngine engine) {
    	List removed;
    	// With hold set, the container's held ids are closed and its holding entry removed;
    	// otherwise its working ids are closed and it is unregistered.
    	if (hold) {
    		removed = closeWithGroupTree(dcInsName, engine);
    	} else {
    		removed = closeWorkingQueries(dcInsName, engine);
    	}
    	return removed;
    }

	boolean hasHolding() {
		return !holdingTable.keys().isEmpty();
	}
    
	boolean hasHoldingQueries(String dcInsName) {
		List list = holdingTable.get(dcInsName);
		return  list != null && !list.isEmpty();
	}
	
	void closeQuery(String dcInsName, int queryIdToClose, JDataEngine engine) {
		// 1. cast to JHDSQuery or JGroupQuery
		// 2. close  GroupQuery only or GroupQuery with JHDSQuery
		// 3. remove the query id from the working table
		JRLog.trace(6, "GTManager.closeDataBuffer().."
				+ "  the Data Container: " + dcInsName
				+ "  QueryIdToClose: " + queryIdToClose);

		List queryIds = workingTable.getGroupQueryIds(dcInsName);
		if (queryIds == null) {
			JRLog.trace(6, "GTManager.closeDataBuffer().."
					+ "  the Data Container: " + dcInsName
					+ "  does not exist");
			return;
		}

		int size = queryIds.size();
		// Only the first matching id is handled, and the loop stops there even if closing failed.
		for (int i = 0; i < size; i++) {
			int id = ((Integer)queryIds.get(i)).intValue();
			if (id == queryIdToClose) {
				try {
					JQuery query = engine.getQuery(id);
					// The id leaves the working table only when the query is a JGroupQuery or
					// JHDSQuery and its close returns normally; any other query type or failure
					// leaves it in place.
					if (query instanceof JGroupQuery) {
						JGroupQuery groupQuery = (JGroupQuery)query;
						JRLog.trace(6, "GTManager.closeDataBuffer(..).. closing GroupQuery: " + groupQuery);
						groupQuery.closeWithoutGroupTree();
						workingTable.removeGroupQueryId(dcInsName, queryIdToClose);
					} else if (query instanceof JHDSQuery) {
						JHDSQuery hdsQuery = (JHDSQuery)query;
						JRLog.trace(6, "GTManager.closeDataBuffer(..).. closing HDSQuery: " + hdsQuery);
						hdsQuery.closeWithGroupTree();
						workingTable.removeGroupQueryId(dcInsName, queryIdToClose);
					}
				} catch (DSException e) {
					JRLog.error(2, "Error occur in GTManager.closeDataBuffer(..)");
					JRLog.error(2, e);
				} catch (Throwable e) {
					// any other failure while closing is ignored
				}
				break;
			}
		}
	}
	
	public void prepareReCreating(String dcInsName) {
		if (JRLog.isTrace(5)) {
			JRLog.trace(6, "GTManager.prepareReCreating(..).. the Data Container: " + dcInsName);
		}
		workingTable.prepareReCreating(dcInsName);
	}
}
