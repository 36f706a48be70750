/*
 * Saves the test catalog, with a formula and a parameter added, to a .cat file and loads it back.
 * It compares the connection, table fields, formula text, summary, parameter and query SQL. It
 * also checks that loading a report file as a catalog fails and that a catalog with no file is not
 * saved. The second test adds a query from an SQL file that uses a parameter, runs it into a
 * cached result file and reads the rows back.
 */
package jet.universe;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.universe.exception.UniverseFileException;

/** A catalog over the test database, written to its .cat file and read back. */
class JetUUniverseTest {

	@Test
	void savedCatalogLoadsBackWithItsSourceQueriesFormulasSummariesAndParameters(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		JetUUniverse u = t.universe;
		JetUDatabase db = u.getDatabase(TestReports.DATA_SOURCE);
		db.add(new JetUFormula("Double", "", "@AMOUNT * 2"));
		// The fourth and fifth arguments are read back below as the type and the default value.
		JetUParameter p = new JetUParameter("pRegion", "", "Region?", "String", "West");
		db.add(p);
		db.resetMapTable();
		// The SQL is captured before saving so the loaded query can be compared to it exactly.
		String sql = db.GetQueryByResourceName(TestReports.QUERY).getPsqlQuery().getSQL();
		File file = dir.resolve("Sales.cat").toFile();
		// saveCatalog writes to this file. A catalog with no file gives false, as checked at the
		// end.
		u.setFullFileName(file);
		assertTrue(u.saveCatalog());

		JetUUniverse back = JetUUniverse.LoadUniverse(file.getPath());
		assertEquals(u.getName(), back.getName());
		JetUDatabase db2 = back.getDatabase(TestReports.DATA_SOURCE);
		// The loaded connection is expected to be JDBC, with the test URL and the HSQLDB driver.
		JetUJDBCConnection conn = (JetUJDBCConnection) db2.getConnection();
		assertEquals(t.jdbcUrl, conn.url.get());
		assertEquals("org.hsqldb.jdbc.JDBCDriver", conn.getJdbcDriver());
		JetUTableView table = db2.GetTableOrViewByResourceName(conn.getResourceName(), "CUSTOMERS");
		// CUSTOMERS is expected to come back with exactly four fields.
		assertEquals(4, table.getChildren(JetUField.class).size());
		assertEquals("@AMOUNT * 2", db2.getFormulaByResourceName("Double").getExpression());
		JetUSummary sum = (JetUSummary) db2.getResourceByName(TestReports.SUM_AMOUNT);
		assertEquals("AMOUNT", sum.getFieldName());
		assertEquals("REGION", sum.getGroupByFld());
		JetUParameter p2 = db2.getParameterByResourceName("pRegion");
		assertEquals("String", p2.getType());
		assertEquals("West", p2.getDefaultValue());
		// On the universe, a query is looked up by data source name and query name.
		assertEquals(sql, back.GetQueryByResourceName(TestReports.DATA_SOURCE, TestReports.QUERY).getPsqlQuery().getSQL());

		// a report file is no catalog; a catalog without a file is not saved
		String report = dir.resolve("Report.cls").toString();
		new JetCWriter().write(t.reportSet, report, t.reportSet.getClass().getName());
		// A .cls written by JetCWriter is expected to be refused with UniverseFileException.
		assertThrows(UniverseFileException.class, () -> JetUUniverse.LoadUniverse(report));
		assertFalse(new JetUUniverse("NoFile").saveCatalog());
	}

	@Test
	void aFileQueryAddedFromItsFileRunsWithTheColumnsOfItsResult(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		File sql = dir.resolve("rich.sql").toFile();
		java.nio.file.Files.write(sql.toPath(), "SELECT NAME, AMOUNT FROM CUSTOMERS WHERE AMOUNT > @pMin".getBytes());
		// pMin is added and the map table rebuilt before addFileQuery, so @pMin in the file has a
		// parameter to refer to.
		t.universe.getDatabase(TestReports.DATA_SOURCE).add(new JetUParameter("pMin", "", "Min", "Integer", "60"));
		t.universe.getDatabase(TestReports.DATA_SOURCE).resetMapTable();
		StringBuffer msg = new StringBuffer();
		// msg collects the reason when adding fails and is shown in the assertion message.
		assertTrue(t.universe.addFileQuery("Rich", TestReports.DATA_SOURCE, sql, msg), msg.toString());
		// run as a scheduled query result is: its columns are the query's fields
		String file = dir.resolve("rich.rst").toString();
		java.util.Properties values = new java.util.Properties();
		// This value replaces the default 60. Only amounts above 100 remain, Alice Adams 120 and
		// Carol Clark 200, while Bob Brown's 80 would have passed at 60.
		values.put("pMin", "100");
		assertTrue(jet.universe.resultfile.CachedQueryResultTool.saveCachedQueryResult(t.universe,
				TestReports.DATA_SOURCE, "Rich", new java.util.Date(), values, file));
		java.sql.ResultSet rs = jet.universe.resultfile.CachedQueryResult.loadResult(file);
		StringBuffer rows = new StringBuffer();
		while (rs.next())
			rows.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append('|');
		assertEquals("Alice Adams 120|Carol Clark 200|", rows.toString());
		// the value is bound to the statement, not written into it
		values.put("pMin", "0 OR 1=1");
		// Any Exception satisfies the check. The save only has to fail with this value.
		assertThrows(Exception.class, () -> jet.universe.resultfile.CachedQueryResultTool.saveCachedQueryResult(
				t.universe, TestReports.DATA_SOURCE, "Rich", new java.util.Date(), values, file));
	}
}
