/*
 * Builds the test catalog and report set, writes the catalog to a .cat file and the report set to
 * a .cls file in a temporary folder, then loads both back through ReportTools and runs the one
 * report and view on a single-threaded set engine. The engine is driven in a fixed order: prepare
 * the report engines, preinit, prepare the running environment, init, run, and wait on the view's
 * engine before its communicator is read. The run must give one page, the five customer names in
 * order, and 250 two texts after the last name.
 */
package jet.universe;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import jet.TestReports;
import jet.jetc.ReportLoader;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.ReportRunTest;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.util.ReportTools;

/** A catalog and report set saved to files and loaded back as the engine bean loads them, then run. */
class SavedReportRunTest {

	/** cached: the bean's page mode load (through the file cache); else its HTML mode load. */
	@ParameterizedTest
	@ValueSource(booleans = {true, false})
	void theSavedCatalogAndReportSetRunLikeTheOnesInMemory(boolean cached, @TempDir Path dir) throws Exception {
		TestReports t = TestReports.create();
		File cat = dir.resolve("Customers.cat").toFile();
		String cls = dir.resolve("Customers.cls").toString();
		// saveCatalog takes no path, so the file name has to be set before it is called.
		t.universe.setFullFileName(cat);
		assertTrue(t.universe.saveCatalog());
		ReportLoader.save(t.reportSet, null, cls);

		JetUUniverse universe = ReportTools.loadUniverse(cat.getPath());
		JetRptReportSet set = ReportTools.loadReportSet(cls, null, cached, universe);
		// The loaded set is pointed at the catalog read back from file, not the in-memory one, so
		// the run uses only what was saved.
		set.setUniverse(universe);
		JRptSetEngine se = new JRptSetEngine("Customers.cls", set, universe, null, false);
		se.setSingleThread(true);
		se.getSysVariable().setModifiedDate(new java.util.Date(cat.lastModified()));
		String[] rpts = {t.reportName()};
		// rpts and vs run in parallel: vs[0] holds the views of rpts[0].
		Vector views = new Vector();
		views.add(t.viewName());
		Vector[] vs = {views};
		se.prepareReportEngines(rpts, vs);
		se.preinitEngine(rpts, vs, false);
		se.prepareRunningEnv();
		se.initRunEngine(rpts, vs, false);
		se.runReport(t.reportName(), t.viewName());
		JReportEngine e = se.getReportViewEngine(t.reportName(), t.viewName());
		// The engine is waited on before its communicator is read, so the page count and texts are
		// complete.
		e.waitFinished();

		JCommunicator comm = (JCommunicator) e.getCommunicator();
		assertEquals(1, comm.getPageNum());
		List<String> texts = ReportRunTest.texts(comm.getPage(1));
		// last starts at -1 and then holds the index of the previous name, so each name must come
		// after it; a missing name gives indexOf -1, which is never greater than last, so it fails
		// too.
		int last = -1;
		for (String name : new String[] {"Alice Adams", "Bob Brown", "Eve Evans", "Carol Clark", "Dan Dorsey"}) {
			assertTrue(texts.indexOf(name) > last, name + " out of order in " + texts);
			last = texts.indexOf(name);
		}
		assertEquals(250, Double.parseDouble(texts.get(texts.indexOf("Dan Dorsey") + 2)), texts.toString());
	}
}
