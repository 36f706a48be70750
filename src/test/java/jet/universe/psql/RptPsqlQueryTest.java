/*
 * Checks that a RptPsqlQuery taken from the test catalog turns its tables, joins, extended WHERE
 * text, parameters, computed columns and unions into the expected SQL, and that renaming a field
 * touches only that field's references. Each test builds a fresh TestReports fixture and reads the
 * catalog query's RptPsqlQuery from its database. It then changes the query through setters or its
 * public vectors and compares the generated statement string. One test runs the statement through
 * a DataEngineImpl and checks the rows it returns.
 */
package jet.universe.psql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.dataengine8.core.queryengine.sqltoolkit.ValueExpressionPrimary;
import jet.formula.ParamDesc;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;

/** The catalog query of the test database, joined to an ORDERS table, filtered and unioned. */
class RptPsqlQueryTest {

	private static final String SELECT = "SELECT CUSTOMERS.CUST_ID, CUSTOMERS.NAME, CUSTOMERS.REGION, CUSTOMERS.AMOUNT";

	@Test
	void aStatementReadBackKeepsItsConditionsBesideItsJoin() throws Exception {
		TestReports t = TestReports.create();
		RptPsqlQuery p = t.addOrders().GetQueryByResourceName(TestReports.QUERY).getPsqlQuery();
		// Reloading from a parsed statement replaces the query's tables and conditions; this WHERE
		// mixes a join equality with a filter, and the engine result checks that both take effect.
		p.reloadFromQueryTree(toolkit.db.query.parser.QueryParser.parse("SELECT CUSTOMERS.NAME FROM CUSTOMERS, ORDERS"
				+ " WHERE CUSTOMERS.CUST_ID = ORDERS.CUST_ID AND ORDERS.TOTAL > 100"));
		jet.dataengine8.core.DataEngineImpl engine = new jet.dataengine8.core.DataEngineImpl(new jet.dataengine.api.DataEngineOption());
		// Query id 1 ties createDataSourceQuery, getResultSet and getSqlStatement together, and
		// prepareQuery has to run before the result set is read.
		jet.dataengine.api.query.JDataSourceQuery q = engine.createDataSourceQuery(1);
		q.setCatalog(t.universe);
		q.setDataSourceName(TestReports.DATA_SOURCE);
		q.setQueryName(TestReports.QUERY);
		q.setMappingNames(new String[] {"NAME"});
		q.setSpecialFields(TestReports.specialFields());
		engine.prepareQuery(new jet.dataengine.api.query.JQuery[] {q});
		java.sql.ResultSet rs = engine.getResultSet(1);
		StringBuffer names = new StringBuffer();
		// Only the first letter of each returned name is kept, so "AC" means two rows in result
		// order. The SQL that ran is the failure message.
		while (rs.next())
			names.append(rs.getString(1).charAt(0));
		assertEquals("AC", names.toString(), engine.getSqlStatement(1));
		engine.close();
	}

	@Test
	void joinsWhereUnionsAndComputedColumnTypesMakeTheStatement() throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.addOrders();
		JetUUniverse u = t.universe;
		RptPsqlQuery p = db.GetQueryByResourceName(TestReports.QUERY).getPsqlQuery();
		// Once TOTAL is added, the tables vector is read as CUSTOMERS at index 0 and ORDERS at
		// index 1.
		p.addUFieldByName("TOTAL");
		Vector tables = p.getPsqlTablesVector();
		PsqlTable cust = (PsqlTable) tables.get(0), ord = (PsqlTable) tables.get(1);
		p.vPsqlJoin.add(new PsqlJoin(tables, cust, ord, cust.getColumnByName("CUST_ID"), ord.getColumnByName("CUST_ID"), "="));
		p.setExtendedWhere("CUSTOMERS.AMOUNT > 60");
		// The extended WHERE is wrapped in parentheses and ANDed after the join condition.
		String joined = SELECT + ", ORDERS.TOTAL FROM CUSTOMERS, ORDERS WHERE CUSTOMERS.CUST_ID = ORDERS.CUST_ID AND (CUSTOMERS.AMOUNT > 60)";
		assertEquals(joined, p.getResolvedStatement());

		// parameters in the WHERE take their default values, or the values the run supplies; the
		// mapping-name form writes a string parameter as a literal, the SQL form as it is
		db.add(new JetUParameter("P_MIN", "", "Minimum", "Integer", "60"));
		// resetMapTable is called after each db.add here, before the new resource is used by name.
		db.resetMapTable();
		p.setExtendedWhere("CUSTOMERS.AMOUNT > :P_MIN AND CUSTOMERS.REGION = @" + TestReports.PARAM);
		// With no supplied values, the defaults apply: P_MIN becomes 60 and the region parameter
		// becomes 'East'.
		p.prepareWhereClauseString(false);
		String base = SELECT + ", ORDERS.TOTAL FROM CUSTOMERS, ORDERS WHERE CUSTOMERS.CUST_ID = ORDERS.CUST_ID AND ";
		assertEquals(base + "(CUSTOMERS.AMOUNT > 60 AND CUSTOMERS.REGION = 'East')", p.getResolvedStatement());
		ParamDesc region = ((JetUParameter) db.getResourceByName(TestReports.PARAM)).getParamDesc();
		region.setValue("West", Locale.US);
		Hashtable values = new Hashtable();
		// The value table is keyed by the upper-cased parameter name.
		values.put(TestReports.PARAM.toUpperCase(), region);
		// setReparse comes before preparing again, and the expected 'West' shows that the supplied
		// value replaced the earlier 'East'.
		p.setReparse();
		p.prepareWhereClauseString(values, false);
		assertEquals(base + "(CUSTOMERS.AMOUNT > 60 AND CUSTOMERS.REGION = 'West')", p.getResolvedStatement());
		p.setExtendedWhere("CUSTOMERS.AMOUNT > 60");

		// a computed column learns its type from the database
		PsqlSelColumn doubled = new PsqlSelColumn(null, "DOUBLED", 0, null, 0, 0, 0, 10, 1, null, 0);
		doubled.setCompCol(true);
		doubled.setExpressionOfCompCol("CUSTOMERS.AMOUNT * 2");
		p.vSelCols.add(doubled);
		assertNull(p.setCompColsType());
		assertTrue(doubled.isTypeSet);
		assertTrue(doubled.type == Types.INTEGER || doubled.type == Types.BIGINT, "type " + doubled.type);

		JetUQuery west = new JetUQuery();
		west.name.set("West");
		db.add(west);
		RptPsqlQuery w = new RptPsqlQuery(u);
		w.setUniverse(u, TestReports.DATA_SOURCE);
		for (String n : new String[] {"CUST_ID", "NAME", "REGION", "AMOUNT", "TOTAL"})
			w.addUFieldByName(n);
		w.setExtendedWhere("CUSTOMERS.REGION = 'West'");
		west.setPsqlQuery(w);
		db.resetMapTable();
		// The computed column is dropped first, so that both sides of the union list the same five
		// columns.
		p.vSelCols.remove(doubled);
		// The union names the West query, and the true flag gives UNION ALL in the expected text.
		// The West side has no join, so only its own parenthesised WHERE follows.
		p.vUnion.add(new PsqlUnion("West", true));
		String sql = p.getSQL();
		assertEquals(joined + " UNION ALL " + SELECT + ", ORDERS.TOTAL FROM CUSTOMERS, ORDERS WHERE (CUSTOMERS.REGION = 'West')", sql);
		// Executing the statement against the test database shows that the generated union is
		// accepted as SQL.
		try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", ""); Statement st = c.createStatement()) {
			st.executeQuery(sql).close();
		}
	}

	@Test
	void aParameterBoundToAValueExpressionTakesItsValue() throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		RptPsqlQuery p = db.GetQueryByResourceName(TestReports.QUERY).getPsqlQuery();
		JetUParameter region = (JetUParameter) db.getResourceByName(TestReports.PARAM);
		ValueExpressionPrimary value = new ValueExpressionPrimary();
		// The expression is mapped to the parameter and the parameter to its description.
		// getWhereClauseString then fills paramValue with the quoted default.
		p.getParameterObjectPairs().put(value, region);
		p.getParameterValuePairs().put(region, region.getParamDesc());
		p.getWhereClauseString(false);
		assertEquals("'East'", value.paramValue);
	}

	@Test
	void renamingAFieldRenamesOnlyItsOwnReferences() throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		JetUQuery q = db.GetQueryByResourceName(TestReports.QUERY);
		JetUFormula area = new JetUFormula("Area", "", "@REGION");
		db.add(area);
		db.resetMapTable();
		RptPsqlQuery p = q.getPsqlQuery();
		p.addUFormula(area);
		// a range on one field: two AND conditions with the same left side
		java.util.Collections.addAll(p.vAndExpression, "", "@AMOUNT", ">", "10", "and", "@AMOUNT", "<", "100");
		// replaceFldName returns true because AMOUNT occurs in both conditions. The Area formula
		// refers to @REGION, so it keeps its own name.
		assertTrue(q.replaceFldName("AMOUNT", "AMT"));
		assertEquals("[, @AMT, >, 10, and, @AMT, <, 100]", p.vAndExpression.toString());
		assertEquals("Area", ((PsqlSelColumn) p.vSelCols.lastElement()).getName(), "a formula column of another name");
	}
}
