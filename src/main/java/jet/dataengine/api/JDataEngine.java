package jet.dataengine.api;

import java.sql.ResultSet;

import jet.JRStopEngineException;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.util.DataEngineInfo;

/**
 * The data engine: it makes queries by id, runs the queries it is given (prepareQuery), and
 * hands out their results: the rows of raw data queries as result sets and the group trees of
 * group queries.
 */
public interface JDataEngine {
    JDataSourceQuery createDataSourceQuery(int queryId) throws DSException;

    JDemandQuery createDemandQuery(int queryId) throws DSException;

    JDynamicQuery createDynamicQuery(int queryId) throws DSException;

    JGroupQuery createGroupQuery(int queryId) throws DSException;

    JHDSQuery createHDSQuery(int queryId) throws DSException;

    CubeView createCubeView(int cubeQueryId) throws DSException;

    JQuery getQuery(int queryId) throws DSException;

    /** Starts the given queries; their results are fetched by id. */
    void prepareQuery(JQuery[] queries) throws DSException;

    /** The root of the group tree of a group (or HDS) query. */
    Group getResult(int queryId) throws DSException, JRStopEngineException;

    /** The rows of a raw data query. */
    ResultSet getResultSet(int queryId) throws DSException;

    /** For each mapping name of a raw data query, its name and the column it is bound to. */
    String[][] getBindInfo(int queryId) throws DSException;

    Integer getTotalRecords(int queryId) throws DSException;

    Integer getTotalFetchedRecords(int queryId) throws DSException;

    DataCacheInfo getDataCacheInfo(int queryId) throws DSException;

    /** Whether a group query that runs again reuses the group tree it made before. */
    void setGTReuse(int queryId, boolean reuse) throws DSException;

    void getEngineInfo(DataEngineInfo info) throws DSException;

    Thread[] getAllThreads();

    void setThreadPriority(int priority);

    void close() throws DSException;
}
