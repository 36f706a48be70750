/*
 * Exercises the go-to and drill actions of EditObjectService on the shared test report, each one
 * through a single ActionManagerForService so that undoAction reverts it. Every test first builds
 * a ReportViewCenter whose first view has the detail panel hidden, and optionally the group footer
 * too. It then checks which sections end up hidden and what GoToInfoCenter records under the
 * banded object's instance name. The drill test checks the group's groupBy column and the drill
 * expression kept for the banded object instead.
 */
package jet.reportLogic.service;

import static jet.reportLogic.service.InsertObjectServiceTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JReportEngine;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

class GoToServiceTest {

	private static boolean hidden(JetRptSection s) {
		return s.suppressed.get() && s.invisible.get();
	}

	private static void hide(JetRptSection s) {
		s.suppressed.set(true);
		s.invisible.set(true);
	}

	private final EditObjectService service = new EditObjectService();
	private final ActionManagerForService manager = new ActionManagerForService(20, 20);
	private final GoToInfoCenter info = new GoToInfoCenter();
	/**
	 * Level indexes, paired position by position with the values in east; the goTo calls below
	 * pass two of each for two levels, and -1 with a null value for no group.
	 */
	private final int[] first = { 0 };
	private final DbValue[] east = { new DbChar("East") };
	private TestReports t;
	private ReportViewCenter center;
	private JetRptSectionObject banded;
	private JetRptGroupPanel group;
	private JetRptDetailPanel detail;
	private JetRptGroupFooterPanel footer;
	private JetRptPageHeaderPanel header;

	/** The test report with its detail panel (and footer) hidden in the view the go-to actions start from. */
	private void hiddenDetailView(boolean footerToo) throws Exception {
		t = TestReports.create();
		JReportEngine engine = t.newSetEngine().getReportViewEngine(t.reportName(), t.viewName());
		center = new ReportViewCenter(engine, null, t.viewName(), t.report);
		// find searches breadth first, so these are the body's first section object, its first
		// group, and that group's own detail and footer.
		banded = find(t.report.getRptBody(), JetRptSectionObject.class);
		group = find(banded, JetRptGroupPanel.class);
		detail = find(group, JetRptDetailPanel.class);
		footer = find(group, JetRptGroupFooterPanel.class);
		header = find(t.report.getRptBody(), JetRptPageHeaderPanel.class);
		// Hiding must come before generateInitialView, because the first view is taken from the
		// flags at that moment, and goTo with no group later brings exactly these flags back.
		hide(detail);
		if (footerToo)
			hide(footer);
		center.generateInitialView();
	}

	@Test
	void goingDownIntoAGroupShowsItsSectionsAloneAndUndoShowsTheRestAgain() throws Exception {
		hiddenDetailView(false);
		service.goDown(manager, t.report, banded, group, center, info, first, east);
		assertFalse(hidden(detail));
		assertTrue(hidden(header));
		// goDown leaves the banded object's go-to info asking for a locate until it is undone.
		assertTrue(info.getGoToInfo(banded.getInstName()).isNeedLocate());

		manager.undoAction();
		assertFalse(hidden(header));
		assertFalse(info.getGoToInfo(banded.getInstName()).isNeedLocate());
	}

	@Test
	void goingUpGivesTheGroupItsFirstFlagsAndGoingToNoGroupShowsTheFirstViewAgain() throws Exception {
		hiddenDetailView(false);
		service.goDown(manager, t.report, banded, group, center, info, first, east);
		// goUp gives the group the flags it had in the first view, so the detail is hidden again
		// while the header stays as goDown left it.
		service.goUp(manager, t.report, banded, group, center, info, first, east);
		assertTrue(hidden(detail));
		assertTrue(hidden(header));

		service.goTo(manager, t.report, banded, group, center, info, new int[] { 0, 1 },
				new DbValue[] { new DbChar("East"), new DbChar("Ann") });
		assertFalse(hidden(detail));
		// With two levels and two values, the locate is not on a single value.
		assertFalse(info.getGoToInfo(banded.getInstName()).locateSingleValue());
		// no group: every section, the page's too, as in the first view
		service.goTo(manager, t.report, banded, null, center, info, new int[] { -1 }, new DbValue[] { null });
		assertFalse(hidden(header));
		assertTrue(hidden(detail));
		assertFalse(info.getGoToInfo(banded.getInstName()).isNeedLocate());

		// One undo reverts only the last goTo, so the header goes back to the hidden state the
		// two-level goTo left.
		manager.undoAction();
		assertTrue(hidden(header));
	}

	@Test
	void goingToTheDetailShowsTheDetailPanelsAndLinkingToItOnlyKeepsTheValues() throws Exception {
		hiddenDetailView(true);
		// The footer hidden in setup stays hidden; only the detail panels are shown.
		service.goToDetail(manager, t.report, banded, banded, center, info, first, east);
		assertFalse(hidden(detail));
		assertTrue(hidden(footer));
		assertTrue(hidden(header));
		manager.undoAction();
		assertTrue(hidden(detail));
		assertFalse(hidden(header));

		// linkToDetail changes no section flags, only the go-to info: a locate is needed, yet not
		// on a single value even though one value is passed.
		service.linkToDetail(manager, t.report, banded, center, info, first, east);
		assertTrue(hidden(detail));
		assertFalse(hidden(header));
		assertTrue(info.getGoToInfo(banded.getInstName()).isNeedLocate());
		assertFalse(info.getGoToInfo(banded.getInstName()).locateSingleValue());
		manager.undoAction();
		assertFalse(info.getGoToInfo(banded.getInstName()).isNeedLocate());
	}

	@Test
	void aGroupDrilledToAnotherColumnGroupsByItWithinTheDrilledValueAndUndoGroupsAsBefore() throws Exception {
		hiddenDetailView(false);
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		// Builds REGION = "East", the condition the drilled group is limited to; this local
		// shadows the east field.
		IExpression east = f.createBinaryConditionExp(
				ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(OperatorTypes.EQUALS),
				f.createReference("REGION"), f.createConstant("East"));

		// The returned vector holds the group among the changed objects, and the condition is
		// stored on the banded object, compared here by its text.
		Vector drilled = service.drillGroupToOther(manager, t.report, group, "NAME", "NAME", east, null);
		assertTrue(drilled.contains(group));
		assertEquals("NAME", group.groupBy.get());
		assertEquals(east.toString(), String.valueOf(ObjectLogicFactory.getDataContainerLogic().getDrillIExpression(banded)));

		// Undo restores the REGION grouping and removes the drill expression altogether.
		manager.undoAction();
		assertEquals("REGION", group.groupBy.get());
		assertNull(ObjectLogicFactory.getDataContainerLogic().getDrillIExpression(banded));
	}
}
