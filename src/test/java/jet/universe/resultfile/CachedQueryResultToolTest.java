/*
 * Runs the test catalog query through CachedQueryResultTool into a result file and reads it back
 * with CachedQueryResult. The first test compares each row with TestReports.CUSTOMERS in order;
 * the second gives the query a WHERE on a parameter and checks that the value passed in the
 * Properties, not the parameter's default, picks the rows.
 */
package jet.universe.resultfile;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;

/** A catalog query run through the data engine and kept as a cached result file. */
class CachedQueryResultToolTest {

	@Test
	void theQueryResultIsSavedAndLoadsBack(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		String file = dir.resolve("customers.rst").toString();
		assertTrue(CachedQueryResultTool.saveCachedQueryResult(t.universe, TestReports.DATA_SOURCE, TestReports.QUERY,
				new Date(), new Properties(), file));
		ResultSet rs = CachedQueryResult.loadResult(file);
		int rows = 0;
		while (rs.next()) {
			// rows both counts the rows read and indexes CUSTOMERS, so an extra row fails on the
			// array index before the length check.
			Object[] row = TestReports.CUSTOMERS[rows++];
			assertEquals(row[1], rs.getString("NAME"));
			assertEquals(((Integer) row[3]).intValue(), rs.getInt("AMOUNT"));
		}
		assertEquals(TestReports.CUSTOMERS.length, rows);
	}

	@Test
	void theValueHandedInForAParameterOfTheQuerysWhereIsUsed(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		db.add(new JetUParameter("pMin", "", "Minimum", "Integer", "60"));
		db.resetMapTable();
		db.GetQueryByResourceName(TestReports.QUERY).getPsqlQuery().setExtendedWhere("CUSTOMERS.AMOUNT > @pMin");
		Properties values = new Properties();
		// The value is keyed by the parameter name as declared, and with 100 only the customers
		// starting with A and C are kept.
		values.put("pMin", "100");
		String file = dir.resolve("rich.rst").toString();
		assertTrue(CachedQueryResultTool.saveCachedQueryResult(t.universe, TestReports.DATA_SOURCE, TestReports.QUERY,
				new Date(), values, file));
		ResultSet rs = CachedQueryResult.loadResult(file);
		StringBuffer names = new StringBuffer();
		while (rs.next())
			names.append(rs.getString("NAME").charAt(0));
		assertEquals("AC", names.toString(), "the default 60 gives ABC");
	}
}
