/*
 * Checks that a sub-report built by SubReportAction can be pointed at another report and back.
 * Create sets the report set file, report and view; format replaces them; undo restores all three
 * and redo reapplies the change.
 */
package jet.reportLogic.action;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptReport;

class SubReportActionTest {

	@Test
	void aSubReportIsMadeThenPointedAtAnotherReportAndUndoPointsItBack() throws Exception {
		JetRptReport report = TestReports.create().report;
		SubReportAction create = new SubReportAction();
		// The arguments are report set file, report name, view and description; the nulls leave
		// the rest unset.
		create.prepareToCreate("orders.cls", "Orders", "View1", "Orders of the customer", null, null, null);
		Action making = new Action();
		making.addAtomicAction(create);
		making.doAction();
		JetRptSubReport sub = (JetRptSubReport) create.getCreation();
		assertEquals("Orders", sub.report.get());
		// The action only creates the sub-report object; attaching it to the report body is a
		// separate call.
		jet.reportLogic.objectLogic.ObjectLogicFactory.getBasicComponentLogic().add(report.getRptBody(), sub);

		SubReportAction format = new SubReportAction();
		format.prepareToFormat(report, sub, "sales.cls", "Sales", "View2", null, null, null, null);
		Action formatting = new Action();
		formatting.addAtomicAction(format);
		formatting.doAction();
		assertEquals("sales.cls", sub.reportSet.get());
		assertEquals("Sales", sub.report.get());

		// Undo restores every value that format changed, including the view.
		formatting.undo();
		assertEquals("orders.cls", sub.reportSet.get());
		assertEquals("Orders", sub.report.get());
		assertEquals("View1", sub.view.get());
		formatting.redo();
		assertEquals("Sales", sub.report.get());
	}
}
