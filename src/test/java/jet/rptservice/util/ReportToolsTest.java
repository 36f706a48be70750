/*
 * Writes the test report set into a temporary home, reads it back with loadReportSet, and checks
 * its file name and current report and view. It then writes a bare report panel holding a data
 * source and a page panel, and reads it with conversion on: with the catalog it becomes a report
 * set, without one the read fails.
 */
package jet.rptservice.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDataSource;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportPanel;
import jet.reportset.JetRptReportSet;

/** Report sets are read from the report home; a report of an older version comes back converted. */
class ReportToolsTest {

	@Test
	void loadReportSetReadsSetsAndConvertsOldReports(@TempDir Path home) throws Exception {
		TestReports t = TestReports.create();
		String setFile = home.resolve("customers.cls").toString();
		new JetCWriter().write(t.reportSet, setFile, t.reportSet.getInstName());
		// Conversion is off for this file, which already holds a report set.
		JetRptReportSet set = ReportTools.loadReportSet(setFile, null, false, t.universe);
		assertEquals(setFile, set.getFullFileName());
		assertArrayEquals(new String[] {t.reportName(), t.viewName()}, ReportTools.getCurrentReportName(set));

		JetRptReportPanel old = new JetRptReportPanel();
		old.setEditable();
		old.setInstName("sales");
		JetRptDataSource ds = new JetRptDataSource();
		ds.setEditable();
		ds.sourceName.set(TestReports.DATA_SOURCE);
		ds.uQueryName.set(TestReports.QUERY);
		old.add(ds);
		JetRptPagePanel page = new JetRptPagePanel();
		page.setEditable();
		old.add(page);
		String oldFile = home.resolve("sales.cls").toString();
		new JetCWriter().write(old, oldFile, old.getInstName());
		JetRptReportSet converted = ReportTools.loadReportSet(oldFile, null, true, t.universe);
		// The converted report's name is the panel's instance name plus _report: sales becomes
		// sales_report.
		assertEquals("sales_report", ReportTools.getCurrentReportName(converted)[0]);
		assertThrows(ReadFailureException.class, () -> ReportTools.loadReportSet(oldFile, null, true, null),
				"an old report without its catalog cannot be converted");
	}
}
