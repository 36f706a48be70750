/*
 * Checks InsertObjectService on a fresh test report for each test. Each insert returns a non-null
 * result, puts the object under the given parent at the given index or offset, and grows the
 * parent where the object would reach past it. Each insert also records one undoable step in the
 * shared ActionManagerForService. The static find helper, a breadth-first search of the object
 * tree, is reused by the other service tests in this package. The last tests add a report and a
 * data set to a report set, and run a report to see inserted shapes drawn on its page.
 */
package jet.reportLogic.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import chart.ChartDefinition;
import jet.TestReports;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.datastream.DSShape;
import jet.report.JetRptArcShape;
import jet.report.JetRptBox;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptOvalShape;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportBody;
import jet.report.JetRptRoundBoxShape;
import jet.report.JetRptSectionObject;
import jet.report.JetRptTextField;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;

class InsertObjectServiceTest {

	private final InsertObjectService service = new InsertObjectService();
	private final ActionManagerForService manager = new ActionManagerForService(10, 10);
	private JetRptReport report;
	private JetRptReportBody body;

	@BeforeEach
	void report() throws Exception {
		report = TestReports.create().report;
		body = report.getRptBody();
	}

	/** The first object of that type in the tree under parent, breadth first. */
	static <T> T find(JetContainable parent, Class<T> type) {
		// Copying the children gives a work queue that can be emptied without touching the parent;
		// the parent itself is never matched.
		Vector todo = new Vector(parent.getChildren());
		while (!todo.isEmpty()) {
			// Taking from the front keeps the search breadth first, so an object nearer to parent
			// wins over a deeper one of the same type; with no match the queue empties and null is
			// returned.
			Object o = todo.remove(0);
			if (type.isInstance(o))
				return type.cast(o);
			// Only containers are expanded; leaves are just tested against the type.
			if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
		return null;
	}

	private JetRptDetailPanel detail() {
		return find(body, JetRptDetailPanel.class);
	}

	@Test
	void aLabelGoesInAtTheOffsetTheDetailGrowsToHoldItAndUndoTakesBothBack() {
		JetRptDetailPanel detail = detail();
		int width = detail.width.getUnit();
		JetRptTextField label = (JetRptTextField) ObjectLogicFactory.getSimpleComponentLogic()
				.createSimpleField("Total", SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD);
		// The label is 3000 wider than the detail, so placed at x 200 it ends at 200 + width +
		// 3000, which becomes the detail's new width.
		label.width.setUnitValue(width + 3000);
		label.height.setUnitValue(500);

		assertNotNull(service.insertLabel(manager, report, detail, label, -1, 200, 100, null));
		assertSame(detail, label.getParent());
		assertEquals(200, label.x.getUnit());
		assertEquals(100, label.y.getUnit());
		assertEquals(200 + width + 3000, detail.width.getUnit());
		// The insert also registers the label's instance name with the report.
		assertSame(label, report.nameToObject(label.getInstName()));

		// One undo takes back both the insert and the widening, so the two form a single step.
		manager.undoAction();
		assertNull(label.getParent());
		assertEquals(width, detail.width.getUnit());
	}

	@Test
	void tableCrosstabAndBandedObjectGoIntoTheBodyAsOneStepEach() {
		JetRptNewTable table = ObjectLogicFactory.getTableLogic().createTable(1, 3, 0, false);
		Vector rows = new Vector(), columns = new Vector(), aggs = new Vector();
		rows.add(new CTHdFldInfo("REGION", false));
		columns.add(new CTHdFldInfo("NAME", true));
		aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(rows, columns, aggs, false, 0);
		JetRptSectionObject banded = ObjectLogicFactory.getSectionObjectLogic().createSectionObject();

		assertNotNull(service.insertTable(manager, report, body, table, -1, 0, 0, null));
		assertNotNull(service.insertCrosstable(manager, report, body, crosstab, -1, 0, 0, null));
		assertNotNull(service.insertSectionObject(manager, report, body, banded, -1, 300, 400, null));
		assertSame(body, table.getParent());
		assertSame(body, crosstab.getParent());
		assertSame(body, banded.getParent());
		assertEquals(300, banded.x.getUnit());
		assertEquals(400, banded.y.getUnit());

		// Undo runs in reverse order: first the banded object, while the crosstab stays; two more
		// undos remove the crosstab and then the table, and redo replays the table insert, the
		// last one undone.
		manager.undoAction();
		assertNull(banded.getParent());
		assertSame(body, crosstab.getParent());
		manager.undoAction();
		manager.undoAction();
		assertNull(table.getParent());
		manager.redoAction();
		assertSame(body, table.getParent());
	}

	@Test
	void aGroupPanelWrapsTheDetailAndUndoUnwrapsIt() {
		JetRptDetailPanel detail = detail();
		JetContainable oldParent = detail.getParent();
		JetRptGroupPanel country = ObjectLogicFactory.getSectionObjectLogic().createGroupPanel(null, "NAME", true);

		// The new group panel takes the detail's place under its old parent and holds the detail.
		assertNotNull(service.insertGroupPanel(manager, report, country, detail, null));
		assertSame(country, detail.getParent());
		assertSame(oldParent, country.getParent());

		manager.undoAction();
		assertSame(oldParent, detail.getParent());
		assertNull(country.getParent());
	}

	@Test
	void pageHeaderGoesOnTopAndFooterAtTheBottomOfThePage() {
		JetRptPagePanel page = find(body, JetRptPagePanel.class);
		JetObject oldHeader = find(page, JetRptPageHeaderPanel.class);

		// The new header goes first even though the page already had one, so the first child is a
		// different header.
		assertNotNull(service.addHeader(manager, report, page, null));
		assertNotNull(service.addFooter(manager, report, page, null));
		Vector children = page.getChildren();
		assertTrue(children.firstElement() instanceof JetRptPageHeaderPanel);
		assertNotSame(oldHeader, children.firstElement());
		assertTrue(children.lastElement() instanceof JetRptPageFooterPanel);
	}

	@Test
	void fieldsGoSideBySideIntoTheDetailPanelAndItGrowsToHoldThem() {
		JetRptDetailPanel detail = detail();
		Vector list = new Vector();
		for (String name : new String[] {"CUST_ID", "REGION"}) {
			JetRptField f = ObjectLogicFactory.getSimpleComponentLogic().createSimpleField(name, name,
					SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
			f.width.setUnitValue(2000);
			list.add(f);
		}
		// Only one position is given, 1000 past the detail's right edge; the first field goes
		// there, the second follows at right + 2000, and the detail grows to right + 4000, the
		// second field's right edge.
		int right = detail.width.getUnit() + 1000;
		Vector positions = new Vector();
		positions.add(right);

		assertNotNull(service.insertFieldsInDetailPanel(manager, report, null, detail, null, list, positions, null, null));
		JetRptField first = (JetRptField) list.get(0), second = (JetRptField) list.get(1);
		assertSame(detail, first.getParent());
		assertSame(detail, second.getParent());
		assertEquals(right, first.x.getUnit());
		assertEquals(right + 2000, second.x.getUnit());
		assertEquals(right + 4000, detail.width.getUnit());
	}

	@Test
	void aPageBreakGoesBeforeTheBandedObjectAndAChartAtItsPlaceInTheBody() {
		JetRptSectionObject banded = find(body, JetRptSectionObject.class);
		int index = body.getChildren().indexOf(banded);
		JetRptPageBreaker breaker = new JetRptPageBreaker();
		breaker.setEditable();
		// Inserted at the banded object's index, the breaker pushes the banded object one place
		// down.
		assertNotNull(service.insertPageBreaker(manager, report, body, breaker, index, null));
		assertEquals(index, body.getChildren().indexOf(breaker));
		assertEquals(index + 1, body.getChildren().indexOf(banded));

		ChartDefinition definition = new ChartDefinition();
		definition.setCategory("REGION");
		JetRptChartPlatform chart = new JetRptChartPlatform(definition);
		// index + 2 is the place just after the banded object.
		assertNotNull(service.insertChart(manager, report, body, chart, index + 2, 0, 0, null));
		assertEquals(index + 2, body.getChildren().indexOf(chart));
		// Two undos remove the chart and then the breaker.
		manager.undoAction();
		manager.undoAction();
		assertFalse(body.getChildren().contains(breaker));
		assertFalse(body.getChildren().contains(chart));
	}

	@Test
	void aReportAndADataSetJoinTheReportSet() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptReport other = ObjectLogicFactory.getReportSetLogic().createReport();
		assertNotNull(service.addReport(other, fixture.reportSet));
		assertTrue(fixture.reportSet.getReports().getChildren().contains(other));
		assertSame(fixture.reportSet, other.getReportset());

		JetRptDataSet ds = ObjectLogicFactory.getReportSetLogic().createQueryDataSet(
				fixture.reportSet.universeName.get(), TestReports.DATA_SOURCE, TestReports.QUERY, null);
		// The data set is passed with the new report, yet it lands in the report set's data sets.
		assertNotNull(service.addDataSet(other, ds));
		assertSame(fixture.reportSet.getDataSets(), ds.getParent());
	}

	@Test
	void anOvalAnArcAndARoundBoxInsertedIntoTheDetailAreDrawnInTheRun() throws Exception {
		TestReports t = TestReports.create();
		JetRptDetailPanel detail = find(t.report.getRptBody(), JetRptDetailPanel.class);
		JetRptBox[] shapes = {new JetRptOvalShape(), new JetRptArcShape(), new JetRptRoundBoxShape()};
		for (int i = 0; i < shapes.length; i++) {
			shapes[i].setEditable();
			// Side by side at x 13000, 13600 and 14200, all at y 100.
			shapes[i].x.setUnitValue(13000 + 600 * i);
			shapes[i].y.setUnitValue(100);
			shapes[i].width.setUnitValue(500);
			// The oval and the arc, 800 high, end at 900 inside the 1100-high detail; the round
			// box, 1500 high, ends at 1600 and reaches below it.
			shapes[i].height.setUnitValue(i < 2 ? 800 : 1500);
		}
		assertNotNull(service.insertOvalSharp(manager, t.report, detail, shapes[0], -1, null));
		assertNotNull(service.insertArcSharp(manager, t.report, detail, shapes[1], -1, null));
		assertNotNull(service.insertRoundBoxSharp(manager, t.report, detail, shapes[2], -1, null));

		// attached at their corners: the oval to the detail (1100 high), the round box to the footer below it
		assertSame(detail, shapes[0].oNBottomAttach);
		assertEquals(900, shapes[0].iNBottomAttachPosY);
		assertSame(detail, shapes[2].oNTopAttach);
		assertSame(find(t.report.getRptBody(), JetRptGroupFooterPanel.class), shapes[2].oNBottomAttach);
		assertEquals(100 + 1500 - 1100, shapes[2].iNBottomAttachPosY);
		// the banded object lists them, and no field, as its shapes
		assertEquals(List.of(shapes), find(t.report.getRptBody(), JetRptSectionObject.class).getGeometryObjects());

		// After the run, each shape must have a DSShape on page 1 whose template is that shape.
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		for (JetRptBox shape : shapes)
			assertNotNull(ReportRunTest.boundsOn(comm.getPage(1), r -> r instanceof DSShape && r.getTemplate() == shape), shape.getInstName());
	}
}
