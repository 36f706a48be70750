/*
 * Checks undo and redo of report edits on a fresh TestReports fixture: a width edit on one field,
 * an insert and its converse, what a report insert exports, and the bounded history kept by
 * ActionManagerForService. The @BeforeEach method searches the report body for the first detail
 * panel and takes its first child as the field that the edits change. The edits change the live
 * fixture objects, so each test reads the result back from name.width or detail's children.
 */
package jet.reportLogic.action;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.controls.JetContainable;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.reportLogic.builder.EditPropertyActionBuilder;
import jet.reportLogic.builder.InsertOtherObjectActionBuilder;
import jet.reportLogic.builder.InsertReportActionBuilder;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportset.JetRptReport;

class ActionUndoRedoTest {

	private TestReports fixture;
	private JetRptDetailPanel detail;
	private JetRptDBField name;

	@BeforeEach
	void report() throws Exception {
		fixture = TestReports.create();
		// Breadth-first search: containers append their children to the end of the queue, so the
		// shallowest detail panel is found first. If the body holds no detail panel, remove(0) on
		// the empty vector throws and setup fails.
		Vector todo = new Vector(fixture.report.getRptBody().getChildren());
		while (detail == null) {
			Object o = todo.remove(0);
			if (o instanceof JetRptDetailPanel)
				detail = (JetRptDetailPanel) o;
			else if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
		// The cast assumes the detail panel's first child is a database field. The tests below
		// expect its width to start at 6000.
		name = (JetRptDBField) detail.getChildren().get(0);
	}

	@Test
	void aPropertyEditIsUndoneAndRedoneOnlyInTurn() {
		Action edit = new EditPropertyActionBuilder(fixture.report, name, name.width, false, "2500").build();
		// A built edit has not run yet, so there is nothing to undo.
		assertFalse(edit.isUndoable());

		edit.doAction();
		assertEquals(2500, name.width.getUnit());
		assertTrue(edit.isUndoable());
		// Undo restores the starting 6000 and clears isUndoable. A second undo in a row finds
		// nothing to undo and leaves the width alone, and redo likewise applies only once.
		edit.undo();
		assertEquals(6000, name.width.getUnit());
		assertFalse(edit.isUndoable());
		edit.undo();
		assertEquals(6000, name.width.getUnit());
		edit.redo();
		assertEquals(2500, name.width.getUnit());
		edit.redo();
		assertEquals(2500, name.width.getUnit());
	}

	@Test
	void theConverseOfAnInsertRemovesTheObjectAndItsOwnConversePutsItBackInPlace() {
		JetRptField label = ObjectLogicFactory.getSimpleComponentLogic().createSimpleField("Note",
				SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);
		OtherObjectAction insert = new OtherObjectAction();
		// Prepares the label to go in at child index 1 of the detail panel. doAtomicAction then
		// runs it directly, without an Action around it.
		insert.prepareToInsert(37, fixture.report, detail, label, 1);
		insert.doAtomicAction();
		assertEquals(1, detail.getChildren().indexOf(label));

		// The converse of the insert removes the label, which leaves it with no parent. The
		// converse of that remove, reached through UndoRedoable, puts the label back at the same
		// index 1.
		AtomicAction remove = insert.getConverse();
		remove.doAtomicAction();
		assertNull(label.getParent());
		((UndoRedoable) remove).getConverse().doAtomicAction();
		assertEquals(1, detail.getChildren().indexOf(label));
	}

	@Test
	void anInsertOfAReportExportsItsClassSetAndReport() throws Exception {
		JetRptReport other = ObjectLogicFactory.getReportSetLogic().createReport();
		Action insert = new InsertReportActionBuilder(fixture.reportSet, other).build();
		insert.doAction();

		// export gives one vector per step. For a report insert that vector holds the ReportAction
		// class name, then the same report set and report objects, compared by identity.
		Vector exported = insert.export();
		assertEquals(1, exported.size());
		Vector first = (Vector) exported.get(0);
		assertEquals(ReportAction.class.getName(), first.get(0));
		assertSame(fixture.reportSet, first.get(1));
		assertSame(other, first.get(2));
	}

	@Test
	void theManagerUndoesStepsLastFirstKeepsOnlyItsSizeAndANewStepDropsTheRedo() {
		// After three edits only two can be undone, so the oldest edit drops out of the history.
		ActionManagerForService manager = new ActionManagerForService(2, 2);
		for (int width : new int[] {1000, 2000, 3000})
			manager.doAction(new EditPropertyActionBuilder(fixture.report, name, name.width, false, "" + width).build());

		// Undo runs last first: undoing 3000 leaves 2000, and undoing 2000 leaves 1000. The 1000
		// edit has dropped out, so canUndo is false and undoAction returns null.
		assertNotNull(manager.undoAction());
		assertEquals(2000, name.width.getUnit());
		assertNotNull(manager.undoAction());
		assertEquals(1000, name.width.getUnit());
		assertFalse(manager.canUndo());
		assertNull(manager.undoAction());

		manager.redoAction();
		assertEquals(2000, name.width.getUnit());
		// Doing any new action after an undo clears what could be redone, so the pending redo of
		// 3000 is lost.
		manager.doAction(new InsertOtherObjectActionBuilder(fixture.report, detail,
				ObjectLogicFactory.getSimpleComponentLogic().createSimpleField("Note",
						SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD), -1, 0, 0).build());
		assertFalse(manager.canRedo());
	}
}
