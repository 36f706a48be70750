/*
 * Runs customer queries through DataEngineImpl and checks which rows come back. The names helper
 * wraps a DataDescription in dynamic query 1, prepares it, joins the first letter of each NAME and
 * closes the engine, so each case reduces to a short string such as "CD". The tests cover the
 * catalog query and the caller's SQL, each on a caller's Connection or a driver and URL. They
 * check that a failed bind leaves only the test's own session open. They also chain a raw query
 * (id 1), an iterative query over it (id 2) and a group query based on the iterative one (id 3).
 */
package jet.dataengine8.core;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

import jet.TestReports;
import jet.connect.DbColDesc;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.formula.AggDesc;

import org.junit.jupiter.api.Test;

/** Dynamic queries run through what the caller hands in, and an iterative query over a raw task. */
class DynamicAndIterativeQueryTest {


    /**
     * Column 2 is NAME because of the mapping order; each name's initial stands for its row, so
     * the string shows both which rows arrived and in what order.
     */
    private static String names(DataDescription d) throws Exception {
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDynamicQuery q = engine.createDynamicQuery(1);
        q.setDataDescription(d);
        q.setMappingNames(new String[] {"CUST_ID", "NAME"});
        q.setSpecialFields(TestReports.specialFields());
        // prepareQuery has to run before getResultSet, which looks the result up by the id 1 given
        // at creation.
        engine.prepareQuery(new JQuery[] {q});
        ResultSet rs = engine.getResultSet(1);
        StringBuffer names = new StringBuffer();
        while (rs.next()) {
            names.append(rs.getString(2).charAt(0));
        }
        engine.close();
        return names.toString();
    }

    @Test
    void runsTheCatalogQueryOrTheCallersSqlOnTheCallersConnection() throws Exception {
        TestReports t = TestReports.create();
        String ds = TestReports.DATA_SOURCE, query = TestReports.QUERY, driver = "org.hsqldb.jdbc.JDBCDriver";
        try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "")) {
            // the catalog query with a where portion and no security policy
            assertEquals("CD", names(DataDescription.create(DataDescription.CATALOG_QUERY_CONNECTION, t.universe, ds,
                    query, "@REGION = 'West'", null, null, c, null, null, null, null, null)));
            // With no where portion the catalog query returns all five customers; this time the
            // engine opens its own connection from the driver class and URL instead of using c.
            assertEquals("ABCDE", names(DataDescription.create(DataDescription.CATALOG_QUERY_URL, t.universe, ds, query,
                    null, null, null, null, driver, t.jdbcUrl, "SA", "", null)));
            // The amounts above 60 are 120, 80 and 200, the rows of Alice, Bob and Carol.
            String sql = "SELECT CUST_ID, NAME FROM CUSTOMERS WHERE AMOUNT > 60";
            // Each bind ties a mapping name to a result column by its 1-based position.
            MappingNameBindInfo[] binds = {new MappingNameBindInfo("CUST_ID", 1), new MappingNameBindInfo("NAME", 2)};
            assertEquals("ABC", names(DataDescription.create(DataDescription.SQL_CONNECTION, t.universe, ds, query, sql,
                    c, null, null, null, null, binds)));
            assertEquals("ABC", names(DataDescription.create(DataDescription.SQL_URL, t.universe, ds, query, sql, null,
                    driver, t.jdbcUrl, "SA", "", binds)));
        }
    }

    @Test
    void aQueryOnTheCallersUrlLeavesNoConnectionOpenWhenItsBindsDoNotFit() throws Exception {
        TestReports t = TestReports.create();
        String sql = "SELECT CUST_ID, NAME FROM CUSTOMERS";
        // the query has two columns, so the bind of column 3 fails before any row is read
        MappingNameBindInfo[] binds = {new MappingNameBindInfo("CUST_ID", 1), new MappingNameBindInfo("NAME", 3)};
        assertThrows(jet.dataengine.api.DSException.class, () -> names(DataDescription.create(DataDescription.SQL_URL,
                t.universe, TestReports.DATA_SOURCE, TestReports.QUERY, sql, null, "org.hsqldb.jdbc.JDBCDriver",
                t.jdbcUrl, "SA", "", binds)));
        // A count of 1 on this fresh connection means only it is open, so the failed query closed
        // the connection it had opened from the URL.
        try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
                ResultSet rs = c.createStatement().executeQuery(
                        "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    void anIterativeQueryReadsTheRawTasksRowsForItsGroupQuery() throws Exception {
        TestReports t = TestReports.create();
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDataSourceQuery raw = engine.createDataSourceQuery(1);
        raw.setCatalog(t.universe);
        raw.setDataSourceName(TestReports.DATA_SOURCE);
        raw.setQueryName(TestReports.QUERY);
        raw.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        raw.setSpecialFields(TestReports.specialFields());
        engine.prepareQuery(new JQuery[] {raw});
        String[] names = {"NAME", "REGION", "AMOUNT"};
        // Query 2 reads its rows from query 1 (the base id), exposing NAME, REGION and AMOUNT
        // under the same names.
        JIterativeQuery iterative = engine.createIterativeQuery(2, 1, t.universe, TestReports.DATA_SOURCE,
                TestReports.QUERY, names, names, TestReports.specialFields());

        DbColDesc region = new DbColDesc("REGION", Types.VARCHAR, 20, 0, 1);
        DbColDesc amount = new DbColDesc("AMOUNT", Types.INTEGER, 10, 0, 1);
        RecordModelInfo model = new RecordModelInfo(new DbColDesc[] {new DbColDesc("NAME", Types.VARCHAR, 40, 0, 1),
                region, amount});
        // The top model carries no field; byRegion, its child at level 1, groups the records by
        // REGION.
        GroupModel top = new GroupModel(null, null, null, 0, -1, -1, -1, null);
        LeafGroupModel byRegion = new LeafGroupModel(region, null, top, 1, 0, 0, 0, null);
        // the records of each region in ascending amount
        byRegion.setSortGroupInLeaf(new LeafGroupModel(amount, null, null, 0, 0, 0, 0, null));
        top.setRecordModelInfo(model);
        byRegion.setRecordModelInfo(model);
        JGroupQuery group = engine.createGroupQuery(3);
        group.setBaseId(2);
        group.setRawDataQuery(iterative);
        group.setGroupModel(top);
        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(true);
        group.setOption(option);
        engine.prepareQuery(new JQuery[] {group});

        // The region groups come in ascending order East, North, West, so index 2 is West, whose
        // AMOUNT sum is 200 + 50 = 250.
        Group west = engine.getResult(3).get(2);
        assertEquals("West", west.getGroupValue().toString());
        assertEquals(250.0, Double.parseDouble(west.getAggValue(new AggDesc(0, "AMOUNT", "REGION", null)).toString()));
        // The leaf sort puts West's records in amount order: Dan's 50 before Carol's 200, each
        // fetchRecord call returning the next one.
        assertEquals("Dan Dorsey", west.fetchRecord().getCell("NAME").toString());
        assertEquals("Carol Clark", west.fetchRecord().getCell("NAME").toString());
        engine.close();
        // Closing the engine also closes the iterative query it created.
        assertTrue(iterative.isClosed());
    }
}
