package jet.universe.resultfile;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;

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
			Object[] row = TestReports.CUSTOMERS[rows++];
			assertEquals(row[1], rs.getString("NAME"));
			assertEquals(((Integer) row[3]).intValue(), rs.getInt("AMOUNT"));
		}
		assertEquals(TestReports.CUSTOMERS.length, rows);
	}
}
