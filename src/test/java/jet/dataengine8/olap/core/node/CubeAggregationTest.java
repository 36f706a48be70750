/*
 * Builds a QueryManager holding a raw data source query (id 1) over the fixture's customers and a
 * cube query (id 3) based on it. It then executes the cube's task, which leaves a CubeInstance in
 * the CubeInstanceManager. The first test reads fourteen measures for single regions and for the
 * grand total (null members) and checks each against figures worked from the fixture. The second
 * drops the table first and expects creating the task to fail, with the raw query's error as
 * cause. Closing the manager removes the cube instance.
 */
package jet.dataengine8.olap.core.node;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jet.TestReports;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.schema.olap.AggregateException;
import jet.dataengine8.olap.core.CubeInstance;
import jet.dataengine8.olap.core.CubeInstanceManager;
import jet.dataengine8.query.CubeQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.QueryManager;

import org.junit.jupiter.api.Test;

/**
 * A cube query over the fixture's customers by region, run as the data engine runs it (its task
 * on the raw data task of its base query): each measure function comes out of the leaf and total
 * nodes the node aggregators build.
 */
class CubeAggregationTest {

    @Test
    void cubeQueryComputesEachMeasureFromTheNodes() throws Exception {
        QueryManager manager = new QueryManager(new DataEngineOption());
        DataSourceQuery raw = new DataSourceQuery(manager, 1);
        raw.setCatalog(TestReports.create().universe);
        raw.setDataSourceName(TestReports.DATA_SOURCE);
        raw.setQueryName(TestReports.QUERY);
        raw.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        raw.setSpecialFields(TestReports.specialFields());
        raw.setCannotBeChange();
        // amounts: East 120, 80; West 200, 50; North 10 (customer ids 1 to 5 in that order)
        CubeQuery cube = new CubeQuery(manager, 3, 1, new String[] {"Region"}, new String[] {"REGION"},
                new String[] {"m0", "m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9", "m10", "m11", "m12", "m13"},
                new String[] {"AMOUNT", "AMOUNT", "AMOUNT", "AMOUNT", "REGION", "AMOUNT", "CUST_ID", "CUST_ID",
                        "CUST_ID", "CUST_ID", "AMOUNT", "NAME", "NAME", "NAME"},
                new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 2, 3, 10});
        cube.setCannotBeChange();
        cube.check();
        CubeInstanceManager instances = new CubeInstanceManager();
        // Executing the task fills the instance manager, and getCubeInstance finds the result by
        // the cube query's id 3.
        manager.getOrCreateTask(cube, instances).execute();
        CubeInstance c = instances.getCubeInstance(3);
        Object[] east = {"East"};

        // East has two rows, the whole cube five.
        assertEquals(2L, number(c, east, 0), 1e-9);
        assertEquals(5L, number(c, null, 0), 1e-9);
        // Sums: East 120 + 80 = 200, everything 120 + 80 + 200 + 50 + 10 = 460; below, East's
        // smallest amount is 80, the overall smallest 10 and the largest 200.
        assertEquals(200, number(c, east, 1), 1e-9);
        assertEquals(460, number(c, null, 1), 1e-9);
        assertEquals(80, number(c, east, 2), 1e-9);
        assertEquals(10, number(c, null, 2), 1e-9);
        assertEquals(200, number(c, null, 3), 1e-9);
        // REGION values are counted once each: 1 in East, 3 over East, West and North.
        assertEquals(1, number(c, east, 4), 1e-9);
        assertEquals(3, number(c, null, 4), 1e-9);
        // 460 over 5 rows gives 92.
        assertEquals(92, number(c, null, 5), 1e-9);
        // ids 1, 2 in the East and 1 to 5 in all: the deviations are not rounded to the ids' scale
        assertEquals(0.5, number(c, east, 6), 1e-9);
        assertEquals(Math.sqrt(2), number(c, null, 6), 1e-9);
        // Over ids 1 to 5 the mean is 3 and the squared deviations sum to 10, so 10 / 5 = 2 (root
        // sqrt 2) and 10 / 4 = 2.5 (root sqrt 2.5); East's ids 1 and 2 give 0.25, 0.5 and 0.5 the
        // same way.
        assertEquals(0.25, number(c, east, 7), 1e-9);
        assertEquals(2, number(c, null, 7), 1e-9);
        assertEquals(Math.sqrt(2.5), number(c, null, 8), 1e-9);
        assertEquals(0.5, number(c, east, 9), 1e-9);
        assertEquals(2.5, number(c, null, 9), 1e-9);
        assertNull(c.getValue(new Object[] {"North"}, 9)); // one row has no sample variance
        // West's 200 + 50 = 250 as a percentage of 460; the total is 100 percent of itself.
        assertEquals(250 * 100.0 / 460, number(c, new Object[] {"West"}, 10), 1e-9);
        assertEquals(100, number(c, null, 10), 1e-9);
        // Measures 11 and 12 use measures 2 and 3's functions on NAME: the lowest East name and
        // the highest name overall.
        assertEquals("Alice Adams", c.getValue(east, 11).toString());
        assertEquals("Eve Evans", c.getValue(null, 12).toString());
        // A member with no rows gives null rather than zero.
        assertNull(c.getValue(new Object[] {"South"}, 1));
        // names have no sum to take a percentage of
        assertEquals(3061, assertThrows(AggregateException.class, () -> c.getValue(null, 13)).getPartMessKey());

        assertNotNull(instances.createCubeView(3));
        manager.close();
        // After close the instance is no longer held by the manager.
        assertNull(instances.getCubeInstance(3));
    }

    @Test
    void cubeQueryOverAFailedRawQueryRaisesItsError() throws Exception {
        TestReports t = TestReports.create();
        QueryManager manager = new QueryManager(new DataEngineOption());
        DataSourceQuery raw = new DataSourceQuery(manager, 1);
        raw.setCatalog(t.universe);
        raw.setDataSourceName(TestReports.DATA_SOURCE);
        raw.setQueryName(TestReports.QUERY);
        raw.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        raw.setSpecialFields(TestReports.specialFields());
        RawDataQueryOption single = new RawDataQueryOption();
        single.setSingleThread(true); // the raw task fails before the cube task reads it
        raw.setOption(single);
        raw.setCannotBeChange();
        try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", ""); Statement st = c.createStatement()) {
            // With CUSTOMERS gone, the raw query has nothing to read.
            st.execute("DROP TABLE CUSTOMERS");
        }
        CubeQuery cube = new CubeQuery(manager, 3, 1, new String[] {"Region"}, new String[] {"REGION"},
                new String[] {"m1"}, new String[] {"AMOUNT"}, new int[] {1});
        cube.setCannotBeChange();
        cube.check();
        // The error surfaces from getOrCreateTask itself, before any execute, and carries the raw
        // query's failure as its cause.
        DSException e = assertThrows(DSException.class, () -> manager.getOrCreateTask(cube, new CubeInstanceManager()));
        assertEquals(1085, e.getPartMessKey());
        assertNotNull(e.getCause());
        manager.close();
    }

    /**
     * Widens whatever Number the measure returns to double for the tolerance comparisons.
     */
    private static double number(CubeInstance cube, Object[] members, int measure) throws Exception {
        return ((Number) cube.getValue(members, measure)).doubleValue();
    }
}
