/*
 * Drives paragraph editing through ParagraphAction steps, each wrapped in its own Action. A
 * paragraph is created and placed in the fixture's detail panel, then text is inserted and the
 * paragraph is split. Undo and redo are checked through the paragraph size and the panel's child
 * count.
 */
package jet.reportLogic.action;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.util.TreeIterater;
import jet.report.JetRptDetailPanel;
import jet.report.paragraph.build.JetRptParagraph;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ParagraphLogic;

class ParagraphActionTest {

	/**
	 * Gives one atomic step its own Action and runs it, so the returned Action undoes and redoes
	 * exactly that step.
	 */
	private static Action step(ParagraphAction a) {
		Action action = new Action();
		action.addAtomicAction(a);
		action.doAction();
		return action;
	}

	@Test
	void textGoesIntoAParagraphTheParagraphSplitsInTwoAndUndoAndRedoFollow() throws Exception {
		TreeIterater ti = new TreeIterater(TestReports.create().report, true);
		Object o;
		while (!((o = ti.next()) instanceof JetRptDetailPanel))
			;
		JetRptDetailPanel detail = (JetRptDetailPanel) o;
		ParagraphLogic logic = ObjectLogicFactory.getParagraphLogic();
		ParagraphAction create = new ParagraphAction();
		create.prepareToCreate();
		step(create);
		// The action only builds the paragraph; adding it to the detail panel is a separate call.
		JetRptParagraph paragraph = (JetRptParagraph) create.getCreation();
		ObjectLogicFactory.getBasicComponentLogic().add(detail, paragraph);
		int children = detail.getChildren().size();

		ParagraphAction hello = new ParagraphAction();
		hello.prepareToInsertText(paragraph, 0, "Hello");
		step(hello);
		ParagraphAction world = new ParagraphAction();
		// Offset 5 is the end of "Hello", so the text becomes "Hello world", which is 11
		// characters.
		world.prepareToInsertText(paragraph, 5, " world");
		Action insert = step(world);
		assertEquals(11, logic.getParagraphSize(paragraph));

		ParagraphAction split = new ParagraphAction();
		// Splitting at 5 keeps "Hello" (5 characters) in place and moves " world" (6 characters)
		// into a new paragraph right after it.
		split.prepareToSplite(paragraph, 5);
		Action splitting = step(split);
		assertEquals(5, logic.getParagraphSize(paragraph));
		assertEquals(children + 1, detail.getChildren().size());
		JetRptParagraph tail = (JetRptParagraph) detail.getChildren().get(detail.getChildren().indexOf(paragraph) + 1);
		assertEquals(6, logic.getParagraphSize(tail));

		splitting.undo();
		assertEquals(11, logic.getParagraphSize(paragraph));
		assertEquals(children, detail.getChildren().size());
		// Undoing the insert step removes only " world", leaving 5, because "Hello" went in as a
		// separate Action.
		insert.undo();
		assertEquals(5, logic.getParagraphSize(paragraph));
		insert.redo();
		assertEquals(11, logic.getParagraphSize(paragraph));
	}
}
