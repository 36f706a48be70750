/*
 * Checks navigators, which are button fields with an index area that step through a detail panel's
 * blocks or a report's pages. Attaching copies the current position into the navigator, and each
 * button call moves the attacher's current index. Without an attached navigator the buttons change
 * nothing.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.controls.JetContainable;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.report.navigator.JetRptIndexArea;
import jet.report.navigator.JetRptNavigator;
import jet.report.navigator.NavigatorAttacher;
import jet.reportset.JetRptReport;

class NavigatorLogicImplTest {

	private final NavigatorLogic logic = ObjectLogicFactory.getNavigatorLogic();
	private final SimpleComponentLogic fields = ObjectLogicFactory.getSimpleComponentLogic();

	/**
	 * Three button fields, with the index area inserted at position 1, give a navigator of four
	 * children.
	 */
	private JetRptNavigator buttons() {
		JetRptField[] f = { fields.createTextField("<"), fields.createTextField(">"), fields.createTextField(">>") };
		return logic.createNavigator(f, 1);
	}

	@Test
	void aNavigatorOnTheDetailPanelMovesItsCurrentBlock() throws Exception {
		TestReports t = TestReports.create();
		JetRptSectionObject banded = null;
		for (Object o : t.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				banded = (JetRptSectionObject) o;
		// Path from the body: the banded object's first child holds the group panel, whose second
		// child is the detail panel.
		JetRptGroupPanel group = (JetRptGroupPanel) ((JetContainable) banded.getChildren().get(0)).getChildren().get(0);
		JetRptDetailPanel detail = (JetRptDetailPanel) group.getChildren().get(1);

		JetRptNavigator nav = buttons();
		assertInstanceOf(JetRptIndexArea.class, nav.getChildren().get(1));
		assertEquals(4, nav.getChildren().size());
		detail.currentBlockIndex.set(2);
		// Attaching copies the detail's current block, 2, into the navigator.
		assertSame(nav, logic.attachNavigator(detail, nav));
		assertSame(detail, nav.getParent());
		assertEquals(2, nav.currentIndex.get());
		// a second navigator is not attached: the first one comes back
		assertSame(nav, logic.attachNavigator(detail, buttons()));

		// Next goes from 2 to 3; two previous steps go from 3 to 1; first gives 0, and previous at
		// 0 stays at 0.
		logic.onNextAction(detail);
		assertEquals(3, detail.currentBlockIndex.get());
		logic.onPreviousAction(logic.onPreviousAction(detail));
		assertEquals(1, detail.currentBlockIndex.get());
		logic.onFirstAction(detail);
		logic.onPreviousAction(detail);
		assertEquals(0, detail.currentBlockIndex.get());
		// the index area shows 10 items from 0: its 7th item is block 7, then 3 at a time from 6
		logic.onGotoNAction(detail, 7);
		assertEquals(7, detail.currentBlockIndex.get());
		JetRptIndexArea area = (JetRptIndexArea) nav.getChildren().get(1);
		// Block 7 lies in the window 6 to 8 when windows of 3 start at 0, 3 and 6.
		logic.onSetDisplayCount(area, 3);
		assertEquals(6, area.startIndex.get());
	}

	@Test
	void aPageNavigatorOnTheReportMovesItsCurrentPage() throws Exception {
		JetRptReport report = TestReports.create().report;
		NavigatorAttacher pages = report;
		JetRptNavigator nav = logic.createNavigator(new JetRptField[] { fields.createTextField(">") });
		// The index area goes in at position 0 of the one-button navigator.
		logic.appendIndexAreaToNavigator(nav, 0);
		assertSame(nav, logic.attachNavigator(pages, nav));
		assertSame(report, nav.getParent());

		// Two next steps from page 0 give page 2.
		logic.onNextAction(logic.onNextAction(pages));
		assertEquals(2, report.currentPageIndex.get());
		// the number of pages is not known before a run: the last page keeps the current one
		logic.onLastAction(pages);
		assertEquals(2, report.currentPageIndex.get());
		// Go-to is not bounded by a page count, so page 5 is accepted.
		logic.onGotoNAction(pages, 5);
		assertEquals(5, report.currentPageIndex.get());
		logic.onFirstAction(pages);
		assertEquals(0, report.currentPageIndex.get());
	}

	@Test
	void aNavigatorIsNotAttachedAtABlockItCannotShow() throws Exception {
		// A new detail panel outside any report; with block index -1, attach returns null and adds
		// no child.
		JetRptDetailPanel detail = ObjectLogicFactory.getSectionObjectLogic().createDetailPanel();
		detail.currentBlockIndex.set(-1);
		assertNull(logic.attachNavigator(detail, buttons()));
		assertTrue(detail.getChildren().isEmpty());
		// With no button fields, no navigator is created.
		assertNull(logic.createNavigator(new JetRptField[0]));
		// without a navigator a button changes nothing
		detail.currentBlockIndex.set(4);
		logic.onNextAction(detail);
		assertEquals(4, detail.currentBlockIndex.get());
	}
}
