/*
 * Tests drills through DesignServiceImpl's doAction. results joins the result trees of every page.
 * withoutFooterSummary strips the group footer's summary and is called before openAndRun, so the
 * opened set no longer has it. One test hands the clicked field's result to a drill to NAME and
 * checks that only that record remains, with the view's group now by NAME. The other adds a
 * business view with a category and two dimensions, checks that the drill is offered, and drills
 * on the default path to the second dimension.
 */
package jet.rptservice.design;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.bean.JREngine;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JCommunicator;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.impl.BusinessLogic;
import jet.universe.businesslogic.impl.Category;
import jet.universe.businesslogic.impl.Dimension;

/**
 * A drill on a clicked value (op 34): the clicked field of the run hands the values of its record
 * to the drill, the region group is drilled to the names and the data is kept to that record.
 * The group footer's summary, fixed to the region group, is taken out first. And a drill (op 31)
 * on its default path to a dimension of a business view.
 */
class DrillOnValueTest {

	private static List<JRObjectResult> results(JCommunicator comm) throws Exception {
		List<JRObjectResult> out = new ArrayList<>();
		for (int i = 1; i <= comm.getNumberOfPages(); i++)
			TableCrosstabChartActionTest.collect(comm.getPage(i), out);
		return out;
	}

	/** The region group of the report, its footer's summary (fixed to the region group) taken out. */
	private static JetRptGroupPanel withoutFooterSummary(TestReports t) {
		// Breadth first over a work list seeded with the body's children; the last group panel met
		// is the one returned.
		Vector todo = new Vector(t.report.getRptBody().getChildren());
		JetRptGroupPanel group = null;
		while (!todo.isEmpty()) {
			Object o = todo.remove(0);
			if (o instanceof JetRptGroupPanel)
				group = (JetRptGroupPanel) o;
			else if (o instanceof JetRptGroupFooterPanel && !((JetContainable) o).getChildren().isEmpty())
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) ((JetContainable) o).getChildren().get(0));
			// Children are queued after the removal, so the removed summary is never visited.
			if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
		return group;
	}

	@Test
	void drillsTheGroupOnTheClickedRecord() throws Exception {
		TestReports t = TestReports.create();
		JetRptGroupPanel group = withoutFooterSummary(t);
		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		Hashtable p = new Hashtable();
		JREngine bean = DesignServiceImplTest.openAndRun(service, id, t, p);
		// The first DB field result showing that customer's text; get throws if the run has none.
		DSDBField clicked = (DSDBField) results((JCommunicator) service.getCommunicator(id, t.reportName())).stream()
				.filter(r -> r instanceof DSDBField && "Dan Dorsey".equals(((DSDBField) r).getText())).findFirst().get();

		p.put("rpt_name", t.reportName());
		p.put("comp_name", group.getInstName());
		p.put("drill_source", group.getInstName());
		p.put("drill_destination", "NAME");
		p.put("from_dhtml_view", "false");
		// The clicked result itself carries the record's values to the drill.
		p.put("value_info", clicked);
		ReportRst r = service.doAction(34, p);
		assertEquals(0, r.getErrorCode(), String.valueOf(r.getException()));
		// the group of the name Dan Dorsey: its header, the region parameter, the detail
		assertEquals(List.of("Customer list", "Dan Dorsey", "East", "Dan Dorsey", "50"), results((JCommunicator) r.getCommunicator())
				.stream().filter(DSField.class::isInstance).map(x -> ((DSField) x).getText()).toList());
		JetObject view = bean.getRptSetEngine().getReportViewEngine(t.reportName(), t.viewName()).getReport();
		// After the drill, the view's group groups by NAME.
		assertEquals("NAME", ((JetRptGroupPanel) view.nameToObject(group.getInstName())).groupBy.get());
	}

	/** Without from_dhtml_view the drill takes the DHTML view's path, to a business view's name. */
	@Test
	void drillsTheGroupToADimensionOfTheBusinessViewOnTheDefaultPath() throws Exception {
		TestReports t = TestReports.create();
		BusinessLogic bl = new BusinessLogic();
		bl.setName("Sales");
		// The business view is added to the test query of the test data source.
		t.universe.getDatabase(TestReports.DATA_SOURCE).GetQueryByResourceName(TestReports.QUERY).add(bl);
		Category cat = (Category) bl.getNewNode(bl, BLNode.CATEGORY);
		// The category is added at the path "Sales".
		bl.addNode("Sales", cat);
		for (String column : new String[] {"REGION", "NAME"}) {
			Dimension d = (Dimension) bl.getNewNode(cat, BLNode.DIMENSION);
			// Two dimensions under "Sales.Category1", REGION first and then NAME; the test then
			// expects the second one at "Sales.Category1.Dimension2".
			d.setRefMappingName(column);
			bl.addNode("Sales.Category1", d);
		}
		JetRptGroupPanel group = withoutFooterSummary(t);
		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		Hashtable p = new Hashtable();
		JREngine bean = DesignServiceImplTest.openAndRun(service, id, t, p);
		JetObject view = bean.getRptSetEngine().getReportViewEngine(t.reportName(), t.viewName()).getReport();
		JetRptGroupPanel viewGroup = (JetRptGroupPanel) view.nameToObject(group.getInstName());
		// The available drill targets are keyed by their business-view path.
		assertTrue(service.getAvailableDrillBLName(id, t.reportName(), viewGroup).containsKey("Sales.Category1.Dimension2"));

		p.put("rpt_name", t.reportName());
		p.put("comp_name", group.getInstName());
		p.put("drill_source", group.getInstName());
		// No from_dhtml_view key is put here, so the drill follows its default path to the
		// dimension.
		p.put("drill_destination", "Sales.Category1.Dimension2");
		ReportRst r = service.doAction(31, p);
		assertEquals(0, r.getErrorCode(), String.valueOf(r.getException()));
		assertEquals(List.of("Customer list", "Alice Adams", "East", "Alice Adams", "120"), results((JCommunicator) r.getCommunicator())
				.stream().filter(DSField.class::isInstance).map(x -> ((DSField) x).getText()).limit(5).toList());
		// The view's group records the business-view path it was drilled to.
		assertEquals("Sales.Category1.Dimension2", viewGroup.blColumnName.get());
	}
}
