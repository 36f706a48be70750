/*
 * Builds an old report panel by hand, with a data source on the test query, a page panel, a report
 * header, a detail panel holding one field and a top-N of 3, then upgrades it with
 * UpgradeUtil.upgradeRpt. The result must be a report set marked 8, whose first report and view
 * are named after the panel, with a section object over a data set named convert_dataset. The old
 * detail and its field must reappear under the section object, the data source must not, and the
 * top-N must move off the old panel; collect gathers the section's whole tree for these checks.
 */
package jet.upgrade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptCompDetailPanel;
import jet.report.JetRptDataSource;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportHeaderPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;

/** An old report panel becomes a report set with one data set and one report. */
class UpgradeRptToV8ImplTest {

	@Test
	void upgradeTurnsAnOldPanelIntoAReportSet() throws Exception {
		TestReports t = TestReports.create();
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
		JetRptReportHeaderPanel header = new JetRptReportHeaderPanel();
		header.setEditable();
		old.add(header);
		JetRptCompDetailPanel detail = new JetRptCompDetailPanel();
		detail.setEditable();
		detail.setInstName("oldDetail");
		JetRptField name = new jet.report.JetRptDBField();
		name.setEditable();
		name.setInstName("nameField");
		detail.add(name);
		old.add(detail);
		old.needTopN.set(true);
		old.topN.set(3);

		JetRptReportSet set = (JetRptReportSet) UpgradeUtil.upgradeRpt(old, t.universe);

		assertEquals(840, set.BuildNumber.get());
		assertEquals(8, set.major.get());
		JetRptReport report = (JetRptReport) set.getReports().getChildren().elementAt(0);
		assertEquals("sales_report", report.getInstName());
		assertEquals("sales_report_view", report.getCurViewName());
		// The last section object among the body's children is kept; the test needs at least one.
		JetRptSectionObject so = null;
		for (Object o : report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				so = (JetRptSectionObject) o;
		assertNotNull(so);
		JetRptDataSet dataSet = (JetRptDataSet) so.dataSet.getObject();
		assertEquals("convert_dataset", dataSet.getInstName());
		Vector kids = new Vector();
		collect(so, kids);
		assertTrue(kids.stream().anyMatch(o -> o instanceof JetRptSectionHeader), kids.toString());
		JetRptDetailPanel newDetail = (JetRptDetailPanel) kids.stream().filter(o -> o instanceof JetRptDetailPanel).findFirst().get();
		assertEquals("oldDetail", newDetail.getInstName());
		assertEquals("nameField", ((JetRptField) newDetail.getChildren().elementAt(0)).getInstName());
		assertFalse(kids.stream().anyMatch(o -> o instanceof JetRptDataSource));
		// the top-N selection moves from the panel to the section object
		assertEquals(1, ((Number) so.selectType.get()).intValue());
		assertEquals(3, so.selectN.get());
		// The upgrade also changes the old panel: needTopN is cleared and topN becomes -1.
		assertFalse(old.needTopN.get());
		assertEquals(-1, old.topN.get());
		// The section object is as wide as the page less its left and right margins.
		assertEquals(page.width.get() - page.leftmargin.get() - page.rightmargin.get(), so.width.get());
	}

	/**
	 * Adds every descendant of o to out, each parent before its children; a null child list ends
	 * that branch.
	 */
	private static void collect(jet.controls.JetObject o, Vector out) {
		Vector c = o.getChildren();
		if (c == null)
			return;
		for (Object k : c) {
			out.add(k);
			collect((jet.controls.JetObject) k, out);
		}
	}
}
