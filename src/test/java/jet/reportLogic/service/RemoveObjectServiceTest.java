/*
 * Tests RemoveObjectService on a fresh test report. It removes a field, removes a group panel with
 * or without its contents, and drops a data set and a report from the report set. Field and group
 * removals go through an ActionManagerForService and are checked again after undo and redo. The
 * report set removals take no manager.
 */
package jet.reportLogic.service;

import static jet.reportLogic.service.InsertObjectServiceTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.controls.JetContainable;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionPagePanel;

class RemoveObjectServiceTest {

	private final RemoveObjectService service = new RemoveObjectService();
	private final ActionManagerForService manager = new ActionManagerForService(10, 10);
	private TestReports fixture;
	private JetRptDetailPanel detail;

	@BeforeEach
	void report() throws Exception {
		fixture = TestReports.create();
		detail = find(fixture.report.getRptBody(), JetRptDetailPanel.class);
	}

	@Test
	void removedObjectsLeaveTheReportAndUndoPutsThemBackInTheirPlace() {
		JetRptDBField name = find(detail, JetRptDBField.class);
		int index = detail.getChildren().indexOf(name);
		String instName = name.getInstName();
		Vector objects = new Vector();
		objects.add(name);

		service.removeObjects(manager, fixture.report, objects, null);
		assertNull(name.getParent());
		assertFalse(detail.getChildren().contains(name));
		// Removal also drops the instance name from the report's lookup.
		assertNull(fixture.report.nameToObject(instName));

		manager.undoAction();
		assertSame(detail, name.getParent());
		// Undo puts the field back at its old index, not at the end.
		assertEquals(index, detail.getChildren().indexOf(name));

		manager.redoAction();
		assertNull(name.getParent());
	}

	@Test
	void aGroupPanelGoesAndItsDetailStaysUnlessItsContentsGoToo() {
		JetRptGroupPanel group = (JetRptGroupPanel) detail.getParent();
		JetContainable page = group.getParent();
		assertTrue(page instanceof JetRptSectionPagePanel);

		// With false the contents stay: the detail moves up to the page panel the group sat in.
		service.removeGroupPanel(manager, fixture.report, group, false, null);
		assertNull(group.getParent());
		assertSame(page, detail.getParent());

		manager.undoAction();
		assertSame(group, detail.getParent());
		assertSame(page, group.getParent());

		// With true the detail is removed along with the group.
		service.removeGroupPanel(manager, fixture.report, group, true, null);
		assertNull(group.getParent());
		assertFalse(page.getChildren().contains(detail));
	}

	@Test
	void aReportAndADataSetLeaveTheReportSet() {
		assertTrue(fixture.reportSet.getReports().getChildren().contains(fixture.report));
		service.removeDataSet(fixture.report, fixture.dataSet);
		assertNull(fixture.dataSet.getParent());
		service.removeReport(fixture.reportSet, fixture.report);
		assertFalse(fixture.reportSet.getReports().getChildren().contains(fixture.report));
	}
}
