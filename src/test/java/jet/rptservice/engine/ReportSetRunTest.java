/*
 * Runs the test report on the set engine and reads the field texts of page 1 in depth-first order.
 * The German test writes the report set's translated texts beside its file, edits the title, and
 * enables language support on both the report and the engine before running. The refresh test sets
 * a new parameter value, refreshes the view and waits on its engine again. The connection test
 * points the catalog at an empty database and hands the engine a live connection through
 * DynamicQueryInfo.
 */
package jet.rptservice.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.connect.DbChar;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.universe.JetUJDBCConnection;

/** Runs the test report on the report set engine: through the catalog, a given connection, parameters. */
public class ReportSetRunTest {

	/**
	 * Asserts the engine finished before reading, and reads page 1 only.
	 */
	private static List<String> page(JReportEngine e) throws Exception {
		JCommunicator comm = (JCommunicator) e.getCommunicator();
		assertTrue(comm.isEngineFinished());
		List<String> out = new ArrayList<>();
		collect(comm.getPage(1), out);
		return out;
	}

	private static void collect(JRObjectResult r, List<String> out) {
		if (r instanceof DSField)
			out.add(((DSField) r).getText());
		if (r instanceof DSContainer)
			for (int i = 0; i < ((DSContainer) r).size(); i++)
				collect(((DSContainer) r).getObject(i), out);
	}

	@Test
	void aGermanRunShowsTheReportsTranslatedTexts(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		TestReports t = TestReports.create();
		// the report set's file, its German texts beside it with the title translated
		String file = dir.resolve("customers.cls").toString();
		t.reportSet.setFullFileName(file);
		// saveNLSResources writes the German properties file, which is read back, given the
		// translated title under its category label key, and stored again.
		jet.report.JReportNLSSupport.saveNLSResources(t.reportSet, file, java.util.Locale.GERMAN);
		java.util.Properties p = new java.util.Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(dir.resolve("customers_de.properties").toFile())) {
			p.load(in);
		}
		p.setProperty(jet.report.JReportNLSSupport.CATEGORY_LABEL_TEXT + "." + TestReports.TITLE, "Kundenliste");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(dir.resolve("customers_de.properties").toFile())) {
			p.store(out, null);
		}
		// Both the report's language support and the engine's locale are set before the run.
		t.report.nationalLanguageSupport.set(true);
		JRptSetEngine se = t.newSetEngine();
		se.setLocale(java.util.Locale.GERMAN);
		List<String> texts = page(t.run(se));
		// The translated title is expected as the first text on the page.
		assertEquals("Kundenliste", texts.get(0), texts.toString());
		assertTrue(texts.contains("Alice Adams"), texts.toString());
	}

	@Test
	void runsThroughTheCatalogThenRefreshesWithANewParameterValue() throws Exception {
		TestReports t = TestReports.create();
		JRptSetEngine se = t.newSetEngine();
		List<String> texts = page(t.run(se));
		assertTrue(texts.containsAll(List.of("Alice Adams", "Eve Evans", "Dan Dorsey", "East")), texts.toString());
		// the data engine's query was built for the view's data set
		assertNotNull(se.getReportSetCenter().getDataSetCenter(t.dataSet.getName()).getRawDataQuery());

		Map<String, Object> m = new HashMap<>();
		m.put(TestReports.PARAM, new DbChar("West"));
		se.setParamValues(m);
		// refreshReport is followed by fetching the view's engine and waiting on it before the
		// page is read.
		se.refreshReport(t.reportName(), t.viewName());
		JReportEngine e = se.getReportViewEngine(t.reportName(), t.viewName());
		e.waitFinished();
		texts = page(e);
		// each group header's parameter field now shows the new value, beside the region West itself
		assertEquals(4, java.util.Collections.frequency(texts, "West"), texts.toString());
		assertFalse(se.isRunning());
		// stop returns false when nothing is running.
		assertFalse(se.stop(), "nothing running to stop");
	}

	@Test
	void runsOnAGivenConnection() throws Exception {
		TestReports t = TestReports.create();
		// the catalog's own URL leads to an empty database: the rows come through the given connection
		((JetUJDBCConnection) t.universe.getDatabase(TestReports.DATA_SOURCE).getConnection()).url.set("jdbc:hsqldb:mem:empty" + System.nanoTime());
		// The connection is closed when the block ends, so the run has to complete inside it.
		try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "")) {
			JRptSetEngine se = t.newSetEngine();
			DynamicQueryInfo dqi = new DynamicQueryInfo();
			dqi.setConnection(c);
			// The dynamic query info is set before t.run.
			se.setDynamicQueryInfo(dqi);
			List<String> texts = page(t.run(se));
			assertTrue(texts.containsAll(List.of("Alice Adams", "Eve Evans")), texts.toString());
		}
	}
}
