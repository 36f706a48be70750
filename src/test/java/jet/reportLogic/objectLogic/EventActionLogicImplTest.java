/*
 * Builds web actions through EventActionLogic and stores them in a fixture report's action
 * container. The test reorders and exchanges their atomic actions, then removes one. It finishes
 * by listing what a custom filter action may apply to, which for type 1 is the report's data sets
 * and banded objects and for type 3 starts with the catalog name.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.controls.JetObject;
import jet.report.JetRptSectionObject;
import jet.report.mode.actions.JetRptActionContainer;
import jet.report.mode.common.RptAction;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.RptSubActionItem;
import jet.report.mode.common.cusAction.CustomActionParam;
import jet.report.mode.common.cusAction.CustomAtomicAction;
import jet.report.mode.common.jsAction.JSAction;
import jet.report.mode.common.jsAction.JSActionParam;
import jet.reportset.JetRptReport;

class EventActionLogicImplTest {

	private final EventActionLogic logic = ObjectLogicFactory.getEventActionLogic();

	@Test
	void webActionsOfAReportAreBuiltSharedInItsActionContainerReorderedAndRemoved() throws Exception {
		TestReports t = TestReports.create();
		JetRptReport report = t.report;
		JetRptActionContainer container = report.getActionContainer();
		assertNotNull(container);

		// The parameter's value is an expression referring to the REGION column.
		JSActionParam region = logic.createJSActionParam("region", "String", logic.createRefrenceArgExp("REGION"));
		JSAction show = logic.createJSAction("showDetail", "detail.js", logic.createConstArgExp("page"),
				new JSActionParam[] { region });
		// The names, types and values arrays line up by position: one parameter msg of type String
		// with value hi.
		RptAtomicAction alert = logic.createAtomicAction("alert", 1, "alert.js", new String[] { "msg" },
				new String[] { "String" }, new String[] { "hi" });
		// A filter action whose single parameter compares REGION with the constant East.
		CustomAtomicAction filter = logic.createCustomAction(1, "filter", logic.createConstArgExp("report"), true, null,
				new CustomActionParam[] { logic.createCustomFilterActParam(logic.createRefrenceArgExp("REGION"), 0,
						logic.createConstArgExp("East"), 0) });
		assertNotNull(filter);
		// This overload, with an empty parameter array, returns null.
		assertNull(logic.createCustomAction(1, "filter", logic.createConstArgExp("report"), null, new CustomActionParam[0]));

		RptAction action = logic.createAction(new RptAtomicAction[] { show, alert });
		// addActionToActionContainer returns the action the container now holds, here the one
		// passed in.
		assertSame(action, logic.addActionToActionContainer(container, action));
		logic.appendToAction(action, new RptAtomicAction[] { filter });
		assertArrayEquals(new RptAtomicAction[] { show, alert, filter }, action.expandAndGetAllAtomicAction());
		// an atomic action appended to an action of the container is shared through the container
		assertSame(container, ((JetObject) filter).getParent());
		assertEquals(RptSubActionItem.SHARED, action.getSubActionAt(2).getType());
		// an equal action is not added twice: the one in the container comes back
		RptAction close = logic.createAction(new RptAtomicAction[] { logic.createAtomicAction("close", 1, "close.js") });
		assertSame(close, logic.addActionToActionContainer(container, close));
		// The file names differ only in case, yet the container still returns the stored action.
		RptAction again = logic.createAction(new RptAtomicAction[] { logic.createAtomicAction("close", 1, "CLOSE.js") });
		assertSame(close, logic.addActionToActionContainer(container, again));

		// Moving to index 0 puts filter first; moving it to 2 puts it back last.
		assertTrue(logic.moveAtomicAction(action, filter, 0));
		assertArrayEquals(new RptAtomicAction[] { filter, show, alert }, action.expandAndGetAllAtomicAction());
		assertTrue(logic.moveAtomicAction(action, filter, 2));
		assertArrayEquals(new RptAtomicAction[] { show, alert, filter }, action.expandAndGetAllAtomicAction());
		// Exchange swaps the two actions' places, so show moves to slot 2 and becomes the child of
		// that slot's sub-action item.
		assertTrue(logic.exchangeActomicActionOnAction(action, show, filter));
		assertArrayEquals(new RptAtomicAction[] { filter, alert, show }, action.expandAndGetAllAtomicAction());
		assertSame(action.getSubActionAt(2), ((JetObject) show).getParent());
		// Index 3 is past the last of three slots, so the move is refused.
		assertFalse(logic.moveAtomicAction(action, show, 3));

		assertTrue(logic.removeActionFromActionContainer(container, action));
		assertFalse(container.getChildren().contains(action));

		// what a filter may apply to: the data sets used, the banded objects, the tables
		List[] targets = logic.getCustomizedActionCanApplyTo(report, 1);
		assertTrue(targets[0].contains(t.dataSet));
		// The fixture has exactly one banded object.
		assertEquals(1, targets[1].size());
		assertInstanceOf(JetRptSectionObject.class, targets[1].get(0));
		assertEquals(t.reportSet.getCatalogName(), logic.getCustomizedActionCanApplyTo(report, 3)[0].get(0));
	}
}
