/*
 * Builds a table and a crosstab by hand from info objects, inserts them into the sample report
 * through InsertObjectService, then opens and runs the set with DesignServiceImplTest.openAndRun.
 * Edits then go through doAction on the view engine's copy of the report. Each result is flattened
 * page by page into result objects and their field texts for checking, and each change in
 * structure is checked on the view by instance name, before and after undo. The helper find
 * searches containers breadth first and returns the first object of the given class, or null.
 */
package jet.rptservice.design;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import chart.ChartDefinition;
import jet.TestReports;
import jet.bean.JREngine;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptPageEnd;
import jet.report.JetRptReportBody;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.InsertObjectService;
import jet.rptengine.JCommunicator;

/**
 * The design service's edits of a table, a crosstab and the group of the banded object, each through
 * doAction (the view runs again) and undone: hide and show a table column, turn the crosstab into a
 * chart and the chart into a crosstab, drill the group to another column. The table and crosstab go in through the report logic's
 * insert service; the group footer's summary, fixed to the region group, is taken out first. A crosstab's row header
 * is drilled to another column outside the DHTML view.
 */
class TableCrosstabChartActionTest {

	/**
	 * Works as a queue: children are added at the back, so nearer objects are found before deeper
	 * ones.
	 */
	private static <T> T find(JetContainable parent, Class<T> type) {
		Vector todo = new Vector(parent.getChildren());
		while (!todo.isEmpty()) {
			Object o = todo.remove(0);
			if (type.isInstance(o))
				return type.cast(o);
			if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
		return null;
	}

	private static List<JRObjectResult> results(ReportRst r) throws Exception {
		// An error code fails the test at once with the action's exception as the message, instead
		// of failing later on a cast or a null.
		assertEquals(0, r.getErrorCode(), String.valueOf(r.getException()));
		JCommunicator comm = (JCommunicator) r.getCommunicator();
		List<JRObjectResult> out = new ArrayList<>();
		// Pages count from 1 up to and including the page count.
		for (int i = 1; i <= comm.getNumberOfPages(); i++)
			collect(comm.getPage(i), out);
		return out;
	}

	/**
	 * Each container is added before its children, in layout order.
	 */
	static void collect(JRObjectResult r, List<JRObjectResult> out) {
		out.add(r);
		if (r instanceof DSContainer)
			for (int i = 0; i < ((DSContainer) r).size(); i++)
				collect(((DSContainer) r).getObject(i), out);
	}

	private static List<String> texts(List<JRObjectResult> results) {
		// Keeps only fields, in the order of the flattened results.
		return results.stream().filter(DSField.class::isInstance).map(r -> ((DSField) r).getText()).toList();
	}

	/**
	 * No column headers, REGION as the row header and the sum of AMOUNT; a new info object is
	 * built on each call, so the action that turns a chart into a crosstab gets its own.
	 */
	private static CrosstableInfo sumsByRegion(TestReports t) {
		return new CrosstableInfo(null, t.dataSet, new Vector(), new Vector(List.of(new CTHdFldInfo("REGION", false))),
				new Vector(List.of(new CTSumFldInfo("AMOUNT", "Sum"))));
	}

	@Test
	void hidesAndShowsAColumnTurnsTheCrosstabIntoAChartAndDrillsTheGroupEachUndone() throws Exception {
		TestReports t = TestReports.create();
		JetRptReportBody body = t.report.getRptBody();
		ActionManagerForService manager = new ActionManagerForService(10, 10);
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(sumsByRegion(t));
		// Not inherited, with the data set set directly, so the crosstab reads the test data set,
		// not its container's.
		crosstab.dataInherit.set(false);
		crosstab.dataSet.setObject(t.dataSet);
		TableInfo tableInfo = new TableInfo();
		tableInfo.addChild(new DetailInfo(new Vector(List.of(new DisplayFieldInfo(null, "NAME", "Name", null, 0, 0, 0, 0),
				new DisplayFieldInfo(null, "AMOUNT", "Amount", null, 0, 0, 0, 0))), false, false, false));
		JetRptNewTable table = ObjectLogicFactory.getTableLogic().createTable(tableInfo);
		table.dataInherit.set(false);
		table.dataSet.setObject(t.dataSet);
		// Inserted at the page end's index, so the table comes before the page end.
		new InsertObjectService().insertTable(manager, t.report, body, table, body.getChildren().indexOf(find(body, JetRptPageEnd.class)), 0, 0, null);
		// the crosstab after the page end, on a page of its own
		new InsertObjectService().insertCrosstable(manager, t.report, body, crosstab, -1, 0, 0, null);
		// Removes the first child of each non-empty group footer.
		for (Object o : find(body, JetRptGroupPanel.class).getChildren())
			if (o instanceof JetRptGroupFooterPanel && !((JetRptGroupFooterPanel) o).getChildren().isEmpty())
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) ((JetRptGroupFooterPanel) o).getChildren().get(0));

		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		Hashtable p = new Hashtable();
		// openAndRun fills p with the id, which each doAction needs.
		JREngine bean = DesignServiceImplTest.openAndRun(service, id, t, p);
		// The service edits the view engine's report, so lookups by name go here, not to t.report.
		JetObject view = bean.getRptSetEngine().getReportViewEngine(t.reportName(), t.viewName()).getReport();

		p.put("rpt_name", t.reportName());
		p.put("comp_name", table.getInstName());
		p.put("column_index", new String[] {"0"});
		assertFalse(texts(results(service.doAction(101, p))).contains("Name"));	// the table's first column hidden
		assertTrue(ObjectLogicFactory.getTableLogic().isHiddenColumn((JetRptNewTable) view.nameToObject(table.getInstName()), 0));
		assertTrue(texts(results(service.doAction(100, p))).contains("Name"));	// and shown again
		// Undo takes back only the show, so the column is hidden again.
		assertEquals(0, service.undo(id).getErrorCode());
		assertTrue(ObjectLogicFactory.getTableLogic().isHiddenColumn((JetRptNewTable) view.nameToObject(table.getInstName()), 0));

		ChartDefinition definition = new ChartDefinition();
		definition.setCategory("REGION");
		p.put("comp_name", crosstab.getInstName());
		p.put("chart_infomation", definition);
		p.put("chart_category_group_info", new GroupInfo(null, "REGION", 0));
		// Op 90 replaces the crosstab with a chart: the result holds a chart and the crosstab's
		// name is gone from the view.
		assertTrue(results(service.doAction(90, p)).stream().anyMatch(r -> r instanceof DSChartPlatform));
		assertNull(view.nameToObject(crosstab.getInstName()));
		JetRptChartPlatform chart = find((JetContainable) view, JetRptChartPlatform.class);
		p.put("comp_name", chart.getInstName());
		p.put("crosstab_infomation", sumsByRegion(t));
		List<String> back = texts(results(service.doAction(91, p)));	// and back: the crosstab sums the regions
		// The last eight texts are region and sum pairs, then Total with 200 + 10 + 250 = 460.
		assertEquals(List.of("East", "200.0", "North", "10.0", "West", "250.0", "Total", "460.0"), back.subList(back.size() - 8, back.size()));
		assertNull(view.nameToObject(chart.getInstName()));
		assertNotNull(find((JetContainable) view, JetRptCTCrossTab.class));
		// Two undos take back first chart to crosstab, then crosstab to chart, so the first
		// crosstab returns under its own name.
		service.undo(id);
		service.undo(id);
		assertNotNull(view.nameToObject(crosstab.getInstName()));
		assertNull(find((JetContainable) view, JetRptChartPlatform.class));

		String group = find((JetContainable) view, JetRptGroupPanel.class).getInstName();
		p.put("comp_name", group);
		// The group is both the drill source and the component; it drills to the NAME column.
		p.put("drill_source", group);
		p.put("drill_destination", "NAME");
		p.put("from_dhtml_view", "false");
		// a group per name: its header shows the name, then the region parameter and the detail
		assertEquals(List.of("Customer list", "Alice Adams", "East", "Alice Adams", "120", "Bob Brown"),
				texts(results(service.doAction(31, p))).subList(0, 6));
		// The drill regroups by NAME, and undo returns the group to REGION.
		assertEquals("NAME", ((JetRptGroupPanel) view.nameToObject(group)).groupBy.get());
		service.undo(id);
		assertEquals("REGION", ((JetRptGroupPanel) view.nameToObject(group)).groupBy.get());
	}

	@Test
	void drillsACrosstabHeaderToAnotherColumnOutsideTheDhtmlView() throws Exception {
		TestReports t = TestReports.create();
		JetRptReportBody body = t.report.getRptBody();
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(sumsByRegion(t));
		crosstab.dataInherit.set(false);
		crosstab.dataSet.setObject(t.dataSet);
		new InsertObjectService().insertCrosstable(new ActionManagerForService(10, 10), t.report, body, crosstab, -1, 0, 0, null);
		DesignServiceImpl service = new DesignServiceImpl();
		Hashtable p = new Hashtable();
		DesignServiceImplTest.openAndRun(service, service.getReportId(), t, p);
		p.put("rpt_name", t.reportName());
		p.put("comp_name", crosstab.getInstName());
		// The drill source is the crosstab's row header field.
		p.put("drill_source", find(crosstab, JetRptCTHdDBField.class).getInstName());
		p.put("drill_destination", "NAME");
		p.put("from_dhtml_view", "false");
		// the row header goes from the region to the name: a row a customer
		List<String> rows = texts(results(service.doAction(31, p)));
		// The last customer's row, then the total, still 460.0, because only the row grouping
		// changed.
		assertEquals(List.of("Eve Evans", "10.0", "Total", "460.0"), rows.subList(rows.size() - 4, rows.size()));
	}
}
