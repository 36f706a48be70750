/*
 * Checks that a report set run takes its rows from a JNDI data source and its parameter values
 * from a parameter file, both given through a JREngine bean. The catalog's own JDBC URL is pointed
 * at a fresh, empty in-memory database, so the expected names can only come through the naming
 * lookup. The Naming factory is chosen through a system property that is set only while
 * setNamedJndiConnection runs. After that, the engine is initialised for one report and run, and
 * every field text on page one is gathered for the assertions.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.jetc.JetCWriter;
import jet.universe.JetUJDBCConnection;

/** The bean's JNDI connection and parameter file reach the report set engine's run. */
class JRSetEngineJndiTest {

	/** A naming context of one entry, jdbc/customers: the test's in-process data source. */
	public static class Naming implements InitialContextFactory {
		/**
		 * Static so the factory can reach the data source the test builds; it must be assigned
		 * before setNamedJndiConnection performs the lookup.
		 */
		static DataSource dataSource;

		public Context getInitialContext(Hashtable env) {
			// The proxy answers only lookup of "jdbc/customers" with the data source; every other
			// method and every other name returns null.
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
					(p, m, a) -> m.getName().equals("lookup") && "jdbc/customers".equals(a[0]) ? dataSource : null);
		}
	}

	@Test
	void runsOnTheJndiDataSourceWithTheValuesOfTheParameterFile(@TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		JDBCDataSource ds = new JDBCDataSource();
		ds.setURL(t.jdbcUrl);
		// This data source points at the populated test database, unlike the catalog URL that is
		// replaced below.
		Naming.dataSource = ds;
		// the catalog's own URL leads to an empty database: the rows come through JNDI
		((JetUJDBCConnection) t.universe.getDatabase(TestReports.DATA_SOURCE).getConnection()).url.set("jdbc:hsqldb:mem:empty" + System.nanoTime());
		t.universe.setFullFileName(dir.resolve("TestCatalog.cat").toFile());
		String file = dir.resolve("customers.cls").toString();
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		// The file holds one line of the form name=value, so the report parameter receives West.
		Path params = Files.writeString(dir.resolve("params.txt"), TestReports.PARAM + "=West\n");
		JREngine bean = new JREngine();
		bean.setCatalogBean(() -> t.universe);
		bean.setReportName(file);
		bean.setSingleThread(true);
		bean.setParamFile(params.toString());
		// the report set engine of the bean, driven directly behind the bean's licence check
		JRSetEngine set = new JRSetEngine(bean);
		// The factory is chosen through a JVM-wide property; the finally clears it so later tests
		// in the same JVM do not use it.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
		try {
			set.setNamedJndiConnection(TestReports.DATA_SOURCE, "jdbc/customers", "SA", "");
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
		// Only the report name is given; the four empty arrays pass no further per-report
		// settings.
		set.initReportSetEngine(new String[] {t.reportName()}, new String[0], new boolean[0], new String[0], new boolean[0]);
		ReportEngineAPI rpt = set.getReportEngineAPI(t.reportName());
		rpt.runReport();
		List<String> texts = new ArrayList<>();
		collect(rpt.getCommunicator().getPage(1), texts);
		assertTrue(texts.containsAll(List.of("Alice Adams", "Eve Evans")), texts.toString());
		// each group header's parameter field shows the file's value, beside the region West itself
		assertEquals(4, Collections.frequency(texts, "West"), texts.toString());
	}

	/**
	 * Walks the result tree depth first in container order, keeping the text of every field, so
	 * the list follows the order of the page.
	 */
	private static void collect(JRObjectResult r, List<String> out) {
		if (r instanceof DSField)
			out.add(((DSField) r).getText());
		if (r instanceof DSContainer)
			for (int i = 0; i < ((DSContainer) r).size(); i++)
				collect(((DSContainer) r).getObject(i), out);
	}
}
