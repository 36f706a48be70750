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
import jet.report.JetRptGroupPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.GoToInfoCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

class GoToServiceTest {

	private static boolean hidden(JetRptSection s) {
		return s.suppressed.get() && s.invisible.get();
	}

	@Test
	void goingDownIntoAGroupShowsItsSectionsAloneAndUndoShowsTheRestAgain() throws Exception {
		TestReports t = TestReports.create();
		JRptSetEngine se = t.newSetEngine();
		JReportEngine engine = se.getReportViewEngine(t.reportName(), t.viewName());
		ReportViewCenter center = new ReportViewCenter(engine, null, t.viewName(), t.report);
		center.generateInitialView();
		JetRptSectionObject banded = find(t.report.getRptBody(), JetRptSectionObject.class);
		JetRptGroupPanel group = find(banded, JetRptGroupPanel.class);
		JetRptDetailPanel detail = find(group, JetRptDetailPanel.class);
		JetRptPageHeaderPanel header = find(t.report.getRptBody(), JetRptPageHeaderPanel.class);
		GoToInfoCenter info = new GoToInfoCenter();
		ActionManagerForService manager = new ActionManagerForService(20, 20);

		new EditObjectService().goDown(manager, t.report, banded, group, center, info, new int[] { 0 },
				new DbValue[] { new DbChar("East") });
		assertFalse(hidden(detail));
		assertTrue(hidden(header));
		assertTrue(info.getGoToInfo(banded.getInstName()).isNeedLocate());

		manager.undoAction();
		assertFalse(hidden(header));
		assertFalse(info.getGoToInfo(banded.getInstName()).isNeedLocate());
	}

	@Test
	void aGroupDrilledToAnotherColumnGroupsByItWithinTheDrilledValueAndUndoGroupsAsBefore() throws Exception {
		TestReports t = TestReports.create();
		JetRptSectionObject banded = find(t.report.getRptBody(), JetRptSectionObject.class);
		JetRptGroupPanel group = find(banded, JetRptGroupPanel.class);
		ActionManagerForService manager = new ActionManagerForService(20, 20);
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		IExpression east = f.createBinaryConditionExp(
				ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(OperatorTypes.EQUALS),
				f.createReference("REGION"), f.createConstant("East"));

		Vector drilled = new EditObjectService().drillGroupToOther(manager, t.report, group, "NAME", "NAME", east, null);
		assertTrue(drilled.contains(group));
		assertEquals("NAME", group.groupBy.get());
		assertEquals(east.toString(), String.valueOf(ObjectLogicFactory.getDataContainerLogic().getDrillIExpression(banded)));

		manager.undoAction();
		assertEquals("REGION", group.groupBy.get());
		assertNull(ObjectLogicFactory.getDataContainerLogic().getDrillIExpression(banded));
	}
}
