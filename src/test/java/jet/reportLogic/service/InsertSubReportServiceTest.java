/*
 * Inserts a subreport into the test report's detail panel and a second detail panel into its
 * group. It then undoes both through one ActionManagerForService, checking that the detail grows
 * for the subreport and shrinks back.
 */
package jet.reportLogic.service;

import static jet.reportLogic.service.InsertObjectServiceTest.find;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

class InsertSubReportServiceTest {

	@Test
	void aSubReportGrowsItsPanelUpToThePageAndASecondDetailPanelJoinsTheGroup() throws Exception {
		JetRptReport report = TestReports.create().report;
		InsertObjectService service = new InsertObjectService();
		ActionManagerForService manager = new ActionManagerForService(20, 20);
		JetRptGroupPanel group = find(report.getRptBody(), JetRptGroupPanel.class);
		JetRptDetailPanel detail = find(group, JetRptDetailPanel.class);
		// The detail starts 1100 high, the base for the growth checked below.
		assertEquals(1100, detail.height.getUnit());

		JetRptSubReport sub = new JetRptSubReport();
		sub.setEditable();
		sub.height.setUnitValue(600);
		// 900 + 600 reaches past the panel's 1100, but the page stops it at 1300
		assertNotNull(service.insertSubReport(manager, report, detail, sub, -1, 900, 1300, null));
		assertSame(detail, sub.getParent());
		assertEquals(900, sub.y.getUnit());
		assertEquals(1300, detail.height.getUnit());

		JetRptDetailPanel second = ObjectLogicFactory.getSectionObjectLogic().createDetailPanel();
		// The place right after the existing detail in the group.
		int index = group.getChildren().indexOf(detail) + 1;
		assertNotNull(service.insertDetailPanel(manager, report, second, group, index, null));
		assertEquals(index, group.getChildren().indexOf(second));

		// The first undo removes the second detail panel; the second removes the subreport and the
		// height it added.
		manager.undoAction();
		manager.undoAction();
		assertFalse(group.getChildren().contains(second));
		assertNull(sub.getParent());
		assertEquals(1100, detail.height.getUnit());
	}
}
