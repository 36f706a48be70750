/*
 * Creates a query engine for the test catalog query, runs it with the driver settings read from
 * the shipped bin folder and checks the fetch size on the statement behind its result.
 * ReportEnv.binPath is global, so it is put back in finally to leave other tests as they were.
 */
package jet.universe.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import com.mirevo.common.impl.JRJdbcDriversConfig;

import jet.ReportEnv;
import jet.TestReports;

/** A catalog query run by its engine as the product query engine drives it. */
class UQueryEngineTest {

	@Test
	void theDriverSettingsGiveTheStatementItsFetchSize() throws Exception {
		TestReports t = TestReports.create();
		String bin = ReportEnv.binPath;
		ReportEnv.binPath = "src/main/resources/bin/"; // the shipped settings: 100 rows a fetch for HSQLDB
		try {
			UQueryEngine engine = UQueryEngine.createEngine(t.universe, TestReports.DATA_SOURCE, TestReports.QUERY,
					null, null, null, false);
			engine.setJdbcDriversConfig(new JRJdbcDriversConfig());
			engine.initialize();
			engine.start();
			ResultSet rs = engine.getResultSet();
			assertEquals(100, rs.getStatement().getFetchSize());
			engine.end();
		} finally {
			ReportEnv.binPath = bin;
		}
	}
}
