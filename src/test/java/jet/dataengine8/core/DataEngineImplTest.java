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
            rows.append(rs.getString(2)).append(' ').append(rs.getInt(4)).append('|');
        }
        assertEquals("Carol Clark 200|Dan Dorsey 50|", rows.toString());
        assertTrue(engine.getSqlStatement(1).contains("'West'"));
        engine.close();
        assertTrue(q.isClosed());
    }

    @Test
    void runsDynamicQueryOverResultSet() throws Exception {
        TestReports t = TestReports.create();
        Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "");
        ResultSet source = c.createStatement().executeQuery("select CUST_ID, NAME, AMOUNT from CUSTOMERS where AMOUNT > 60");
        DataEngineImpl engine = new DataEngineImpl(new DataEngineOption());
        JDynamicQuery q = engine.createDynamicQuery(2);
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
        c.close();
    }
}
