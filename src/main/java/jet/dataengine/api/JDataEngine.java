/*
 * Defines how the engine handles queries known by an int id. A create method makes a query for an
 * id, prepareQuery starts a batch of queries, and the getters then fetch results, counts, timing
 * and the SQL text by that same id. Group and HDS queries yield the root of a Group tree, while
 * raw data queries yield a ResultSet, with getBindInfo naming its columns. Cube and iterative
 * queries take their own id plus the id of the raw data query whose records they read.
 */
package jet.dataengine.api;

import java.sql.ResultSet;

import jet.JRStopEngineException;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.universe.JetUUniverse;
import jet.util.DataEngineInfo;

/**
 * The data engine: it makes queries by id, runs the queries it is given (prepareQuery), and
 * hands out their results: the rows of raw data queries as result sets and the group trees of
 * group queries.
 */
public interface JDataEngine {
    /**
     * Each create method takes the id under which later calls such as getQuery and getResult find
     * the query.
     */
    JDataSourceQuery createDataSourceQuery(int queryId) throws DSException;

    JDemandQuery createDemandQuery(int queryId) throws DSException;

    JDynamicQuery createDynamicQuery(int queryId) throws DSException;

    JGroupQuery createGroupQuery(int queryId) throws DSException;

    JHDSQuery createHDSQuery(int queryId) throws DSException;

    /**
     * Takes the id of a cube query and returns its view model rather than a JQuery.
     */
    CubeView createCubeView(int cubeQueryId) throws DSException;

    JQuery getQuery(int queryId) throws DSException;

    /** Starts the given queries; their results are fetched by id. */
    void prepareQuery(JQuery[] queries) throws DSException, JRStopEngineException;

    /** The root of the group tree of a group (or HDS) query. */
    Group getResult(int queryId) throws DSException, JRStopEngineException;

    /** The rows of a raw data query. */
    ResultSet getResultSet(int queryId) throws DSException, JRStopEngineException;

    /** For each mapping name of a raw data query, its name and the column it is bound to. */
    String[][] getBindInfo(int queryId) throws DSException;

    /**
     * Returns a boxed Integer, so callers must allow for null before unboxing.
     */
    Integer getTotalRecords(int queryId) throws DSException;

    Integer getTotalFetchedRecords(int queryId) throws DSException;

    DataCacheInfo getDataCacheInfo(int queryId) throws DSException;

    /** Whether a group query that runs again reuses the group tree it made before. */
    void setGTReuse(int queryId, boolean reuse) throws DSException;

    /**
     * Fills in the DataEngineInfo passed in instead of returning a new one.
     */
    void getEngineInfo(DataEngineInfo info);

    Thread[] getAllThreads();

    void setThreadPriority(int priority) throws DSException;

    void close() throws DSException;

    /** The SQL statement the query ran. */
    String getSqlStatement(int queryId) throws DSException;

    /** The day the data of the query was fetched. */
    DbDate getFetchData(int queryId) throws DSException;

    /** The time of day the data of the query was fetched. */
    DbTime getFetchTime(int queryId) throws DSException;

    /** Milliseconds the query spent reading and writing its buffers. */
    long getIOTime(int queryId) throws DSException;

    /** A cube over the records of a raw data query: dimensions and measures by name and mapping name, each measure with its aggregate function. */
    JCubeQuery createCubeQuery(int cubeQueryId, int rawDataId, String[] dimNames, String[] dimMappings,
            String[] measureNames, String[] measureMappings, int[] functions) throws DSException;

    /** A query computing the iterative formulas of a raw data query over its records. */
    JIterativeQuery createIterativeQuery(int queryId, int rawQueryId, JetUUniverse universe, String dataSourceName,
            String queryName, String[] inputNames, String[] names, SpecialFields specialFields) throws DSException;
}
