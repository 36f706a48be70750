package jet.dataengine8.core;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;

import java.sql.ResultSet;

import jet.JRStopEngineException;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.olap.core.CubeInstanceManager;
import jet.dataengine8.query.CubeQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DemandQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.query.GroupQuery;
import jet.dataengine8.query.HDSQuery;
import jet.dataengine8.query.IterativeQuery;
import jet.dataengine8.query.QueryManager;
import jet.universe.JetUUniverse;
import jet.util.DataEngineInfo;

/**
 * The data engine 8: it makes the queries in its query manager, and runs each through the task
 * the manager keeps for it (raw data, filter/sort, group, HDS, cube and iterative tasks). A task
 * runs when its result is first asked for, or at prepareQuery for a query whose option is not
 * lazy; it runs in the asking thread or a worker thread as the option says.
 */
public class DataEngineImpl implements JDataEngine {

	private final DSLog log = DSLog.getDSLog(getClass().getName());

	private final DataEngineOption option;

	private final QueryManager manager;

	private final CubeInstanceManager cubeInstances = new CubeInstanceManager();

	public DataEngineImpl(DataEngineOption option) {
		this.option = option;
		this.manager = new QueryManager(option);
	}

	public JDataSourceQuery createDataSourceQuery(int queryId) throws DSException {
		return new DataSourceQuery(manager, queryId);
	}

	public JDemandQuery createDemandQuery(int queryId) throws DSException {
		return new DemandQuery(manager, queryId);
	}

	public JDynamicQuery createDynamicQuery(int queryId) throws DSException {
		return new DynamicQuery(manager, queryId);
	}

	public JGroupQuery createGroupQuery(int queryId) throws DSException {
		return new GroupQuery(manager, queryId);
	}

	public JHDSQuery createHDSQuery(int queryId) throws DSException {
		return new HDSQuery(manager, queryId);
	}

	public JCubeQuery createCubeQuery(int cubeQueryId, int rawDataId, String[] dimNames, String[] dimMappings,
			String[] measureNames, String[] measureMappings, int[] functions) throws DSException {
		return new CubeQuery(manager, cubeQueryId, rawDataId, dimNames, dimMappings, measureNames, measureMappings,
				functions);
	}

	public JIterativeQuery createIterativeQuery(int queryId, int rawQueryId, JetUUniverse universe,
			String dataSourceName, String queryName, String[] inputNames, String[] names, SpecialFields specialFields)
			throws DSException {
		return new IterativeQuery(manager, queryId, rawQueryId, universe, dataSourceName, queryName, inputNames, names,
				specialFields);
	}

	/** DSException 1062 for an id no query of this engine has. */
	public JQuery getQuery(int queryId) throws DSException {
		JQuery query = manager.getQuery(queryId);
		if (query == null) {
			throw new DSException(1062, new Object[] { String.valueOf(queryId), "no query" });
		}
		return query;
	}

	/**
	 * Freezes and checks each query, makes its task, records a group query as an associate of its
	 * base query, and starts the tasks of queries whose option is not lazy.
	 */
	public void prepareQuery(JQuery[] queries) throws DSException, JRStopEngineException {
		for (int i = 0; i < queries.length; i++) {
			JQuery query = queries[i];
			if (query.canBeChange()) {
				query.setCannotBeChange();
			}
			query.check();
			ATask task = task(query);
			if (query instanceof JGroupQuery) {
				manager.registeAssociate(((JGroupQuery) query).getBaseId(), query.getQueryId());
			}
			if (query.getQueryOption() != null && !query.getQueryOption().isLazyRun()) {
				task.execute();
			}
		}
	}

	/** The task the manager keeps for the query, made on first need. */
	private ATask task(JQuery query) throws DSException {
		if (query instanceof JCubeQuery) {
			return manager.getOrCreateTask((JCubeQuery) query, cubeInstances);
		} else if (query instanceof JGroupQuery) {
			return manager.getOrCreateTask((JGroupQuery) query);
		} else if (query instanceof JHDSQuery) {
			return manager.getOrCreateTask((JHDSQuery) query);
		} else if (query instanceof JRawDataQuery) {
			return manager.getOrCreateTask((JRawDataQuery) query);
		}
		throw new DSException(1062, new Object[] { String.valueOf(query.getQueryId()), query.getQueryType() });
	}

	private ATask run(int queryId) throws DSException {
		ATask task = task(getQuery(queryId));
		task.execute();
		return task;
	}

	/** The group tree of a group or HDS query, once its task ran. */
	public Group getResult(int queryId) throws DSException, JRStopEngineException {
		return (Group) run(queryId).getResult();
	}

	/** The rows of a raw data query as a result set. */
	public ResultSet getResultSet(int queryId) throws DSException, JRStopEngineException {
		return new ResultSetAdapterRelationData((IRelationData) run(queryId).getResult());
	}

	public CubeView createCubeView(int cubeQueryId) throws DSException {
		try {
			return (CubeView) run(cubeQueryId).getResult();
		} catch (JRStopEngineException e) {
			throw new DSException(1146);
		}
	}

	/**
	 * The mapping names of the binds of a dynamic query, or of another raw data query, in row 0,
	 * and in row 1 the column of each in the query's result set, which has them by those names;
	 * null for other queries.
	 */
	public String[][] getBindInfo(int queryId) throws DSException {
		JQuery query = getQuery(queryId);
		MappingNameBindInfo[] binds = null;
		if (query instanceof JDynamicQuery && ((JDynamicQuery) query).getDataDescription() != null) {
			binds = ((JDynamicQuery) query).getDataDescription().getMappingNameBindInfos();
		} else if (query instanceof JRawDataQuery && ((JRawDataQuery) query).getMappingNames() != null) {
			String[] names = ((JRawDataQuery) query).getMappingNames();
			binds = new MappingNameBindInfo[names.length];
			for (int i = 0; i < names.length; i++) {
				binds[i] = new MappingNameBindInfo(names[i], i + 1);
			}
		}
		if (binds == null) {
			return null;
		}
		String[][] info = new String[2][binds.length];
		for (int i = 0; i < binds.length; i++) {
			info[0][i] = info[1][i] = binds[i].getMappingName();
		}
		return info;
	}

	private DataBuffer groupEngine(int queryId) throws DSException {
		ATask task = task(getQuery(queryId));
		return task instanceof AGroupQueryTask ? ((AGroupQueryTask) task).getGroupEngine() : null;
	}

	/** The records of a group or HDS query; null before its task ran or for other queries. */
	public Integer getTotalRecords(int queryId) throws DSException {
		DataBuffer buffer = groupEngine(queryId);
		return buffer == null ? null : new Integer(buffer.getSpecFldCount()[DataBuffer.TR_IDX]);
	}

	public Integer getTotalFetchedRecords(int queryId) throws DSException {
		DataBuffer buffer = groupEngine(queryId);
		if (buffer != null) {
			return new Integer(buffer.getSpecFldCount()[DataBuffer.TFR_IDX]);
		}
		FetchMessage message = fetchMessage(queryId);
		return message == null ? null : new Integer((int) message.getFetchRecordNO());
	}

	/** What the record buffer of a group query, or the rows of a swapping raw data query, use of memory. */
	public DataCacheInfo getDataCacheInfo(int queryId) throws DSException {
		DataBuffer buffer = groupEngine(queryId);
		if (buffer != null) {
			return buffer.getDataCacheInfo();
		}
		ATask task = task(getQuery(queryId));
		try {
			Object rows = task instanceof RawDataQueryTask ? task.getResult() : null;
			if (rows instanceof Relation4ResultSetPool) {
				return ((Relation4ResultSetPool) rows).getDataCacheInfo();
			}
		} catch (DSException | JRStopEngineException e) {
			// a closed or failed query keeps no rows
		}
		return new DataCacheInfo();
	}

	public void setGTReuse(int queryId, boolean reuse) throws DSException {
		ATask task = task(getQuery(queryId));
		if (task instanceof AGroupQueryTask) {
			((AGroupQueryTask) task).setGTReuse(reuse);
		}
	}

	public void getEngineInfo(DataEngineInfo info) {
		manager.getTaskInfo(info);
	}

	public Thread[] getAllThreads() {
		return manager.getThreadList();
	}

	public void setThreadPriority(int priority) throws DSException {
		manager.setThreadPriority(priority);
	}

	public void close() throws DSException {
		manager.close();
	}

	/** The fetch message of the raw data task under the query; null when there is none. */
	private FetchMessage fetchMessage(int queryId) throws DSException {
		ATask task = task(getQuery(queryId));
		if (!(task instanceof AQueryTask)) {
			return null;
		}
		try {
			return ((AQueryTask) task).getFetchMessage();
		} catch (JRStopEngineException e) {
			return null;
		}
	}

	public String getSqlStatement(int queryId) throws DSException {
		FetchMessage message = fetchMessage(queryId);
		return message == null ? null : message.getSqlStatement();
	}

	public DbDate getFetchData(int queryId) throws DSException {
		FetchMessage message = fetchMessage(queryId);
		return message == null ? null : new DbDate(new java.sql.Date(message.getFetchDate()));
	}

	public DbTime getFetchTime(int queryId) throws DSException {
		FetchMessage message = fetchMessage(queryId);
		return message == null ? null : new DbTime(new java.sql.Time(message.getFetchTime()));
	}

	public long getIOTime(int queryId) throws DSException {
		FetchMessage message = fetchMessage(queryId);
		return message == null ? 0 : message.getIoTime();
	}
}
