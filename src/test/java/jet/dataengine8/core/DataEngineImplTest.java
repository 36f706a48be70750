/*
 * Runs raw data queries end to end through DataEngineImpl against the test database. Each test
 * creates an engine, builds a query with an id, and points it at the catalog, data source and
 * query name. It then sets the mapping names and special fields, and calls prepareQuery before
 * reading getResultSet with the same id. Result columns follow the order of the mapping names,
 * parameter values go in as ParamDesc entries whose value sits in a Vector, and closing the engine
 * ends the queries it made.
 */
package jet.dataengine8.core;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import jet.TestReports;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.ParameterValueList;
import jet.formula.ParamDesc;
import jet.universe.JetUFormula;
import jet.universe.JetUUDSField;
import jet.universe.JetUUserDataSource;

import org.junit.jupiter.api.Test;

/** Raw data queries run through the data engine, its query manager and tasks, on HSQLDB. */
class DataEngineImplTest {


    @Test
    void runsCatalogQueryWithWherePortionAndParameter() throws Exception {
        TestReports t = TestReports.create();
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDataSourceQuery q = engine.createDataSourceQuery(1);
        q.setCatalog(t.universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        q.setQueryName(TestReports.QUERY);
        q.setMappingNames(new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT"});
        q.setSpecialFields(TestReports.specialFields());
        // The where portion compares REGION with the parameter. With West given, only Carol Clark
        // 200 and Dan Dorsey 50 come back, and the SQL that is sent holds the value as the quoted
        // literal 'West'.
        q.setWherePortion("@REGION = @" + TestReports.PARAM);
        ParameterValueList values = new ParameterValueList();
        Vector west = new Vector();
        west.addElement("West");
        values.addParameterValue(new ParamDesc(TestReports.PARAM, "String", "", null, west, "", 0, 0));
        q.setParameterValues(values);
        q.setCannotBeChange();
        engine.prepareQuery(new JQuery[] {q});
        ResultSet rs = engine.getResultSet(1);
        StringBuffer rows = new StringBuffer();
        while (rs.next()) {
            // Column 2 is NAME and column 4 is AMOUNT, following the order of the mapping names.
            rows.append(rs.getString(2)).append(' ').append(rs.getInt(4)).append('|');
        }
        assertEquals("Carol Clark 200|Dan Dorsey 50|", rows.toString());
        assertTrue(engine.getSqlStatement(1).contains("'West'"));
        engine.close();
        // Closing the engine also closes the query it created.
        assertTrue(q.isClosed());
    }

    /** A formula over a field is run per row; one of a parameter alone (a constant formula) takes the query's value. */
    @Test
    void aCatalogQueryMapsACatalogFormula() throws Exception {
        TestReports t = TestReports.create();
        jet.universe.JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
        db.add(new JetUFormula("TWICE", "", "@AMOUNT * 2"));
        db.add(new JetUFormula("GREET", "", "\"Hi \" + @" + TestReports.PARAM));
        // The map table is reset after both formulas are added and before any query refers to them
        // by name.
        db.resetMapTable();
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDataSourceQuery q = engine.createDataSourceQuery(1);
        q.setCatalog(t.universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        q.setQueryName(TestReports.QUERY);
        q.setMappingNames(new String[] {"AMOUNT", "TWICE", "GREET"});
        // The query receives the data source's Java formula, loaded from the catalog, along with
        // the formula names it maps.
        q.setJavaFormula(t.universe.loadJavaFormula(TestReports.DATA_SOURCE));
        q.setSpecialFields(TestReports.specialFields());
        ParameterValueList values = new ParameterValueList();
        values.addParameterValue(new ParamDesc(TestReports.PARAM, "String", "", null, new Vector(java.util.List.of("West")), "", 0, 0));
        q.setParameterValues(values);
        engine.prepareQuery(new JQuery[] {q});
        ResultSet rs = engine.getResultSet(1);
        rs.next();
        // The first row's AMOUNT is 120, so TWICE gives 240. GREET uses no field, only the
        // parameter, so it gives "Hi " joined to the parameter value West.
        assertEquals(240, rs.getInt(2));
        assertEquals("Hi West", rs.getString(3));
        engine.close();
    }

    @Test
    void aNonAsciiStringParameterFindsItsRow() throws Exception {
        TestReports t = TestReports.create();
        try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "")) {
            // This row is found only through a String parameter in the query's extended where
            // clause, so its non-ASCII letter must survive the trip through the SQL.
            c.createStatement().execute("INSERT INTO CUSTOMERS VALUES (6, 'Zo\u00eb', 'South', 5)");
        }
        jet.universe.JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
        db.add(new jet.universe.JetUParameter("P_NAME", "", "Name", "String", "x"));
        db.resetMapTable();
        // The condition is set on the catalog query itself, so the query object gets no where
        // portion.
        db.GetQueryByResourceName(TestReports.QUERY).getPsqlQuery().setExtendedWhere("CUSTOMERS.NAME = @P_NAME");
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDataSourceQuery q = engine.createDataSourceQuery(1);
        q.setCatalog(t.universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        q.setQueryName(TestReports.QUERY);
        q.setMappingNames(new String[] {"NAME"});
        q.setSpecialFields(TestReports.specialFields());
        ParameterValueList values = new ParameterValueList();
        Vector name = new Vector();
        name.addElement("Zo\u00eb");
        values.addParameterValue(new ParamDesc("P_NAME", "String", "", null, name, "", 0, 0));
        q.setParameterValues(values);
        engine.prepareQuery(new JQuery[] {q});
        ResultSet rs = engine.getResultSet(1);
        // The SQL statement is the failure message, so a failure shows what was sent when no row
        // matched.
        assertTrue(rs.next(), engine.getSqlStatement(1));
        assertEquals("Zo\u00eb", rs.getString(1));
        engine.close();
    }

    /** A user data source whose one record is the settings text it is given. */
    public static class SettingsSource implements jet.datasource.JRUserDataSource {
        /**
         * Runs VALUES on an in-memory database named uds with the settings bound as a parameter.
         * The one-row, one-column result therefore holds the settings text exactly as the engine
         * passed it. An SQLException is rethrown unchecked.
         */
        public ResultSet getResultSet(String settings) {
            try {
                java.sql.PreparedStatement ps = DriverManager.getConnection("jdbc:hsqldb:mem:uds", "SA", "")
                        .prepareStatement("VALUES (CAST(? AS VARCHAR(100)))");
                ps.setString(1, settings);
                return ps.executeQuery();
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The source keeps no state between calls, so there is nothing to release.
         */
        public void releaseResultSet() {
        }
    }

    @Test
    void aUserDataSourceIsGivenItsSettingsWithTheParameterValues() throws Exception {
        TestReports t = TestReports.create();
        JetUUserDataSource uds = new JetUUserDataSource();
        uds.name.set("Settings");
        // The catalog names the class, and the engine runs this test's SettingsSource as the
        // source.
        uds.className.set(SettingsSource.class.getName());
        // a URL's colons name nothing: they stay as written
        uds.setParameter("URL=jdbc:hsqldb:mem:uds;region=@" + TestReports.PARAM);
        // Field S reads column 1 of the source's result set, its only column.
        JetUUDSField f = new JetUUDSField();
        f.name.set("S");
        f.colName.set("S");
        f.colIndex.set(1);
        uds.add(f);
        t.universe.getDatabase(TestReports.DATA_SOURCE).add(uds);
        t.universe.getDatabase(TestReports.DATA_SOURCE).resetMapTable();
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDataSourceQuery q = engine.createDataSourceQuery(1);
        q.setCatalog(t.universe);
        q.setDataSourceName(TestReports.DATA_SOURCE);
        // The query name is the user data source's own name, Settings.
        q.setQueryName("Settings");
        q.setMappingNames(new String[] {"S"});
        q.setSpecialFields(TestReports.specialFields());
        ParameterValueList values = new ParameterValueList();
        Vector west = new Vector();
        west.addElement("West");
        values.addParameterValue(new ParamDesc(TestReports.PARAM, "String", "", null, west, "", 0, 0));
        q.setParameterValues(values);
        engine.prepareQuery(new JQuery[] {q});
        ResultSet rs = engine.getResultSet(1);
        assertTrue(rs.next());
        // The @ reference was replaced by the quoted parameter value 'West', while the colons in
        // the URL were left as written.
        assertEquals("URL=jdbc:hsqldb:mem:uds;region='West'", rs.getString(1));
        engine.close();
    }

    @Test
    void runsDynamicQueryOverResultSet() throws Exception {
        TestReports t = TestReports.create();
        Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
        // The caller's own result set with AMOUNT > 60: Alice 120, Bob 80 and Carol 200 pass,
        // while Dan 50 and Eve 10 do not.
        ResultSet source = c.createStatement().executeQuery("select CUST_ID, NAME, AMOUNT from CUSTOMERS where AMOUNT > 60");
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDynamicQuery q = engine.createDynamicQuery(2);
        // Each bind ties a mapping name to a column position of the source result set, 1 to 3.
        q.setDataDescription(DataDescription.create(source, t.universe, TestReports.DATA_SOURCE, TestReports.QUERY,
                new MappingNameBindInfo[] {new MappingNameBindInfo("CUST_ID", 1), new MappingNameBindInfo("NAME", 2),
                        new MappingNameBindInfo("AMOUNT", 3)}));
        q.setMappingNames(new String[] {"CUST_ID", "NAME", "AMOUNT"});
        q.setSpecialFields(TestReports.specialFields());
        q.setCannotBeChange();
        engine.prepareQuery(new JQuery[] {q});
        ResultSet rs = engine.getResultSet(2);
        StringBuffer names = new StringBuffer();
        while (rs.next()) {
            names.append(rs.getString(2)).append('|');
        }
        assertEquals("Alice Adams|Bob Brown|Carol Clark|", names.toString());
        engine.close();
        // The caller's connection is closed only after the engine has finished reading the result
        // set it opened.
        c.close();
    }
}
