/*
 * Checks the report set logic on fixture sets: how the set is linked to its catalog, data sets and
 * data containers, and how validation fails for a query the catalog lacks. It also covers German
 * translations, where differing texts between two saved sets are found and copied over, and a
 * translated view of the report is produced.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.report.JReportNLSSupport;
import jet.report.JetRptTextField;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.exception.CannotFindQuery;

class ReportSetLogicImplTest {

	private final ReportSetLogic logic = ObjectLogicFactory.getReportSetLogic();

	@Test
	void aReportSetFromTheCatalogNamesItAndItsDataSetsAndContainersAreFound() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptReportSet set = fixture.reportSet;
		// The set records the catalog's full file name, and its report carries the same name.
		assertEquals(fixture.universe.getFullFileName(), set.universeName.get());
		assertSame(fixture.report, set.getReports().getChildren().get(0));
		assertEquals(set.universeName.get(), fixture.report.universeName.get());
		assertSame(set.getDataSets(), fixture.dataSet.getParent());
		assertEquals(TestReports.QUERY, fixture.dataSet.getQueryName());

		// The report body comes first among the data containers, then the banded object.
		java.util.Vector containers = logic.getDataContainers(fixture.report);
		assertTrue(containers.get(0) instanceof JetRptReportBody);
		assertTrue(containers.get(1) instanceof JetRptSectionObject);
		// Passes by not throwing.
		logic.validationCheck(set);
	}

	@Test
	void aDataSetOnAQueryTheCatalogLacksFailsTheCheckUntilItIsRemoved() throws Exception {
		TestReports fixture = TestReports.create();
		// The query name is absent from the catalog, so the set now has two data sets and one of
		// them fails validation.
		JetRptDataSet lost = logic.addDataSet(fixture.reportSet, logic.createQueryDataSet(
				fixture.reportSet.universeName.get(), TestReports.DATA_SOURCE, "NoSuchQuery", null));
		assertEquals(2, fixture.reportSet.getDataSets().getChildren().size());
		assertThrows(CannotFindQuery.class, () -> logic.validationCheck(fixture.reportSet));

		logic.removeDataSet(lost);
		assertFalse(fixture.reportSet.getDataSets().getChildren().contains(lost));
		logic.validationCheck(fixture.reportSet);
	}

	/** A report set saved as name.cls in dir, its German texts saved beside it with the title as given. */
	private static TestReports translated(Path dir, String name, String title) throws Exception {
		TestReports t = TestReports.create();
		String file = new File(dir.toFile(), name + ".cls").getPath();
		t.reportSet.setFullFileName(file);
		// Writes the German texts to name_de.properties next to the .cls file, which is read back
		// and changed below.
		JReportNLSSupport.saveNLSResources(t.reportSet, file, Locale.GERMAN);
		File de = dir.resolve(name + "_de.properties").toFile();
		Properties p = new Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(de)) {
			p.load(in);
		}
		// The key joins the label-text category and the title text with a dot; its value becomes
		// the given title.
		p.setProperty(JReportNLSSupport.CATEGORY_LABEL_TEXT + "." + TestReports.TITLE, title);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(de)) {
			p.store(out, null);
		}
		return t;
	}

	@Test
	void translationsThatDifferAreCopiedToAnotherSetAndItsReportIsShownTranslated(@TempDir Path dir) throws Exception {
		TestReports from = translated(dir, "from", "Kundenliste");
		TestReports to = translated(dir, "to", "Kunden");

		// The result maps each locale to an array of maps. Each differing key maps to its target
		// value first and then its source value, here "Kunden" then "Kundenliste".
		Map conflicts = logic.getNLSConflictContents(from.reportSet, new String[] { from.reportName() }, to.reportSet, false);
		assertEquals(1, conflicts.size());
		String key = TestReports.TITLE;
		boolean found = false;
		for (Map m : (Map[]) conflicts.get(Locale.GERMAN))
			if (m.containsKey(key)) {
				assertArrayEquals(new Object[] { "Kunden", "Kundenliste" }, (Object[]) m.get(key));
				found = true;
			}
		assertTrue(found);
		logic.overwriteConflictNLS(to.reportSet, conflicts);
		// After the source texts are written into the target, the same comparison finds no
		// differences.
		assertTrue(logic.getNLSConflictContents(from.reportSet, new String[] { from.reportName() }, to.reportSet, false).isEmpty());

		// the report of the other set, shown in German, is a translated copy
		JetRptReport report = to.report;
		ViewLogic views = ObjectLogicFactory.getViewLogic();
		// With language support off, the view is the report itself. Once it is on, the German view
		// is a separate copy whose title is translated while the original keeps TITLE.
		assertSame(report, views.getReportNLSView(report, Locale.GERMAN));
		report.nationalLanguageSupport.set(true);
		JetRptReport german = views.getReportNLSView(report, Locale.GERMAN);
		assertNotSame(report, german);
		assertEquals("Kundenliste", title(german).text.get());
		assertEquals(TestReports.TITLE, title(report).text.get());
	}

	/**
	 * Returns the first text field in tree order, or null if the report has none.
	 */
	private static JetRptTextField title(JetRptReport report) {
		jet.util.TreeIterater ti = new jet.util.TreeIterater(report, true);
		Object o;
		while ((o = ti.next()) != null)
			if (o instanceof JetRptTextField)
				return (JetRptTextField) o;
		return null;
	}
}
