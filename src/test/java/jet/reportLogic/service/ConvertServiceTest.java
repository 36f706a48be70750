/*
 * Tests conversions of a report-body object between crosstab, chart and table through
 * EditObjectService. All of them are recorded on one ActionManagerForService, so undo can replay
 * them backwards. Each conversion puts its result at the same index of the body's children,
 * detaches the old object, and keeps its data set and y position. The second test drills from a
 * banded object's group into a filtered detail table placed on a page of its own.
 */
package jet.reportLogic.service;

import static jet.reportLogic.service.InsertObjectServiceTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import chart.ChartDefinition;
import jet.TestReports;
import jet.report.JetRptCTCrossTab;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.report.JetRptDBField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPageStart;
import jet.report.JetRptSectionObject;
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

class ConvertServiceTest {

	@Test
	void aCrosstabTurnsIntoAChartThatIsFormattedThenACrosstabAndATableInItsPlaceAndUndoBringsItBack() throws Exception {
		TestReports t = TestReports.create();
		JetRptReportBody body = t.report.getRptBody();
		EditObjectService service = new EditObjectService();
		ActionManagerForService manager = new ActionManagerForService(20, 20);
		Vector rows = new Vector(), columns = new Vector(), aggs = new Vector();
		rows.add(new CTHdFldInfo("REGION", false));
		aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		CrosstableInfo info = new CrosstableInfo(null, t.dataSet, columns, rows, aggs);
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(info);
		crosstab.dataInherit.set(false);
		crosstab.dataSet.setObject(t.dataSet);
		// The insertion is the first action on the manager. The y position is then set directly,
		// not as an action, so no undo reverts it, and every converted object must carry 1500
		// over.
		new InsertObjectService().insertCrosstable(manager, t.report, body, crosstab, -1, 0, 0, null);
		crosstab.y.setUnitValue(1500);
		// The index is read after insertion; every later result is looked up at this same index.
		int place = body.getChildren().indexOf(crosstab);

		ChartDefinition definition = new ChartDefinition();
		definition.setCategory("REGION");
		assertNotNull(service.convertToChart(manager, t.report, crosstab, definition,
				new GroupInfo(null, "REGION", 0), null, null, false, null));
		JetRptChartPlatform chart = (JetRptChartPlatform) body.getChildren().get(place);
		assertNull(crosstab.getParent());
		assertSame(t.dataSet, chart.dataSet.getObject());
		assertEquals(1500, chart.y.getUnit());
		assertEquals("REGION", chart.getCategoryGropInfo().getGroupFieldName());
		ChartDefinition byName = new ChartDefinition();
		byName.setCategory("NAME");
		// Category and series group infos are passed for NAME and REGION. After formatting, the
		// category follows the new definition and the series takes REGION.
		assertNotNull(service.formatChart(manager, t.report, chart, null, null, byName, null, null, null,
				new GroupInfo(null, "NAME", 0), new GroupInfo(null, "REGION", 0), null, false, null));
		assertEquals("NAME", chart.getChartDefinition().getCategory());
		assertEquals("REGION", chart.getSeriesGropInfo().getGroupFieldName());
		// Undoes only the formatting, so the chart's category returns to REGION while the
		// conversion to chart stays.
		manager.undoAction();
		assertEquals("REGION", chart.getChartDefinition().getCategory());
		assertEquals("REGION", chart.getCategoryGropInfo().getGroupFieldName());

		assertNotNull(service.convertToCorsstable(manager, t.report, chart, info, null));
		JetRptCTCrossTab back = (JetRptCTCrossTab) body.getChildren().get(place);
		assertNotSame(crosstab, back);
		assertSame(t.dataSet, back.dataSet.getObject());

		// A REGION group holding a detail of NAME and AMOUNT fields, which yields two columns and
		// one group.
		TableInfo table = new TableInfo();
		GroupInfo region = new GroupInfo(null, "REGION", 0);
		Vector fields = new Vector();
		fields.add(new DisplayFieldInfo(null, "NAME", "Name", null, 0, 0, 0, 0));
		fields.add(new DisplayFieldInfo(null, "AMOUNT", "Amount", null, 0, 0, 0, 0));
		region.addChild(new DetailInfo(fields, false, false, false));
		table.addChild(region);
		assertNotNull(service.convertToTable(manager, t.report, back, table, null));
		JetRptNewTable listed = (JetRptNewTable) body.getChildren().get(place);
		assertEquals(2, ObjectLogicFactory.getTableLogic().getColumnNum(listed));
		assertEquals(1, listed.getGroups().size());
		assertNotNull(find(listed, JetRptDBField.class));
		assertEquals(1500, listed.y.getUnit());

		// The stack now holds insert, to-chart, to-crosstab and to-table, since the formatting was
		// already undone. Three undos revert the table, crosstab and chart conversions, leaving
		// the first crosstab object back at its index and the table detached.
		manager.undoAction();
		manager.undoAction();
		manager.undoAction();
		assertSame(crosstab, body.getChildren().get(place));
		assertNull(listed.getParent());
	}

	@Test
	void drillingToDetailPutsATableOfTheDrilledRowsOnItsOwnPageWhereTheBandedObjectWas() throws Exception {
		TestReports t = TestReports.create();
		JetRptReportBody body = t.report.getRptBody();
		ActionManagerForService manager = new ActionManagerForService(20, 20);
		JetRptSectionObject banded = find(body, JetRptSectionObject.class);
		JetRptGroupPanel group = find(banded, JetRptGroupPanel.class);
		int place = body.getChildren().indexOf(banded);
		int size = body.getChildren().size();
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		// Filter REGION = "East", built through the expression factory. Its text is later compared
		// with the detail table's filter.
		IExpression east = f.createBinaryConditionExp(
				ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(OperatorTypes.EQUALS),
				f.createReference("REGION"), f.createConstant("East"));

		Vector tables = new EditObjectService().drillToDetail(manager, t.report, group,
				new String[] { "NAME", "AMOUNT" }, new String[] { "Name", null }, null, east, null);
		JetRptNewTable detail = (JetRptNewTable) tables.get(0);
		// drillToDetail returns a Vector whose every element is the one detail table.
		assertTrue(tables.stream().allMatch(o -> o == detail));
		assertNull(banded.getParent());
		// a page start and end of a new page around the table, in the place of the banded object
		assertInstanceOf(JetRptPageStart.class, body.getChildren().get(place));
		assertSame(detail, body.getChildren().get(place + 1));
		assertInstanceOf(JetRptPageEnd.class, body.getChildren().get(place + 2));
		assertSame(t.dataSet, detail.dataSet.getObject());
		assertEquals(2, ObjectLogicFactory.getTableLogic().getColumnNum(detail));
		assertEquals(east.toString(), String.valueOf(ObjectLogicFactory.getDataContainerLogic().getIExpression(detail)));

		manager.undoAction();
		assertSame(banded, body.getChildren().get(place));
		// One undo removes the page start, table and page end together and restores the banded
		// object, so the body's child count returns to its former size.
		assertEquals(size, body.getChildren().size());
	}
}
