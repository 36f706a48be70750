/*
 * Tests EditObjectService edits on tables, crosstabs, report objects and data containers. Each
 * edit is checked right after it runs, then undone step by step through one
 * ActionManagerForService. A fresh fixture report is built before each test. Under JUnit's default
 * per-method instances, the service and manager fields are also new for each test, so no undo
 * history carries between tests. A helper counts crosstab header and aggregation children, and one
 * test runs the report engine to check the output after a move.
 */
package jet.reportLogic.service;

import static jet.reportLogic.service.InsertObjectServiceTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSort;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.BrowserSortAction;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;

class EditObjectServiceTest {

	private final EditObjectService service = new EditObjectService();
	private final ActionManagerForService manager = new ActionManagerForService(20, 20);
	private TestReports fixture;
	private JetRptReport report;

	@BeforeEach
	void report() throws Exception {
		fixture = TestReports.create();
		report = fixture.report;
	}

	/**
	 * Counts direct children of crosstab that are instances of type. For JetRptCTHdDBField it
	 * keeps only those whose isXheader differs from rowHeaders, so passing true counts headers
	 * with isXheader false. For any other type, rowHeaders is ignored.
	 */
	private int count(JetRptCTCrossTab crosstab, Class type, boolean rowHeaders) {
		int n = 0;
		for (Object o : crosstab.getChildren())
			if (type.isInstance(o) && (type != JetRptCTHdDBField.class || ((JetRptCTHdDBField) o).isXheader.get() != rowHeaders))
				n++;
		return n;
	}

	@Test
	void tableColumnsAreInsertedSizedHiddenAndRemovedAndUndoneStepByStep() {
		TableLogic tables = ObjectLogicFactory.getTableLogic();
		JetRptNewTable table = tables.createTable(1, 3, 0, false);
		new InsertObjectService().insertTable(manager, report, report.getRptBody(), table, -1, 0, 0, null);
		// Widths 1000, 2000 and 3000 are set directly, outside the manager, so they are the state
		// that undo returns to.
		for (int i = 0; i < 3; i++)
			tables.setColumnWidth(table, i, 1000 * (i + 1), false);

		// Inserting before column 1 shifts the old columns 1 and 2 to indexes 2 and 3. Column 2
		// now holds 2000, and the new column sits at index 1.
		service.insertTableColumn(manager, report, table, 1, EditObjectService.DIRECTION_FORESIDE, null);
		assertEquals(4, tables.getColumnNum(table));
		assertEquals(1000, tables.getTableColumn(table, 0).colWidth.getUnit());
		assertEquals(2000, tables.getTableColumn(table, 2).colWidth.getUnit());
		service.setTableColumnsWidth(manager, report, table, new int[] {3}, 500, null);
		assertEquals(500, tables.getTableColumn(table, 3).colWidth.getUnit());
		service.hideTableColumn(manager, report, table, 0, null);
		assertTrue(tables.isHiddenColumn(table, 0));
		// Removing index 2 drops the 2000 column, so the 500 column moves from index 3 to 2.
		service.removeTableColumns(manager, report, table, new int[] {2}, null);
		assertEquals(3, tables.getColumnNum(table));
		assertEquals(500, tables.getTableColumn(table, 2).colWidth.getUnit());

		// Undo runs backwards through removal, hiding, width and insertion, ending at three
		// columns of 1000, 2000 and 3000.
		manager.undoAction();
		assertEquals(4, tables.getColumnNum(table));
		manager.undoAction();
		assertFalse(tables.isHiddenColumn(table, 0));
		manager.undoAction();
		assertEquals(3000, tables.getTableColumn(table, 3).colWidth.getUnit());
		manager.undoAction();
		assertEquals(3, tables.getColumnNum(table));
		assertEquals(1000, tables.getTableColumn(table, 0).colWidth.getUnit());
		assertEquals(3000, tables.getTableColumn(table, 2).colWidth.getUnit());
	}

	@Test
	void aTableInTheBodyTurnsHorizontalAndUndoTurnsItBack() {
		JetRptNewTable table = ObjectLogicFactory.getTableLogic().createTable(1, 2, 0, false);
		new InsertObjectService().insertTable(manager, report, report.getRptBody(), table, -1, 0, 0, null);

		assertNotNull(service.setTableHorizontal(manager, report, table, true, null));
		assertTrue(table.horizontal.get());
		manager.undoAction();
		assertFalse(table.horizontal.get());
	}

	@Test
	void crosstabRowsAndAggregationsAreInsertedAndRemovedAndUndone() {
		Vector rows = new Vector(), columns = new Vector(), aggs = new Vector();
		rows.add(new CTHdFldInfo("REGION", false));
		columns.add(new CTHdFldInfo("NAME", true));
		aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		// A row header on REGION and a column header on NAME, so the counts begin at one row
		// header and one aggregation.
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(rows, columns, aggs, false, 0);
		new InsertObjectService().insertCrosstable(manager, report, report.getRptBody(), crosstab, -1, 0, 0, null);
		assertEquals(1, count(crosstab, JetRptCTHdDBField.class, true));
		assertEquals(1, count(crosstab, JetRptCTAggInfo.class, false));

		Vector newRows = new Vector();
		newRows.add(new CTHdFldInfo("NAME", false));
		service.insertCTRows(manager, report, crosstab, newRows, 1, null);
		assertEquals(2, count(crosstab, JetRptCTHdDBField.class, true));
		// The column-header count stays 1, showing the new NAME entry was added as a row header
		// only.
		assertEquals(1, count(crosstab, JetRptCTHdDBField.class, false));
		Vector newAggs = new Vector();
		newAggs.add(new CTSumFldInfo("CUST_ID", "Count"));
		service.insertCTAggregations(manager, report, crosstab, newAggs, 1, null);
		assertEquals(2, count(crosstab, JetRptCTAggInfo.class, false));
		service.removeCTRows(manager, report, crosstab, new int[] {0}, null);
		assertEquals(1, count(crosstab, JetRptCTHdDBField.class, true));

		// Three undos revert the row removal, the aggregation insert and the row insert. The redo
		// then replays the row insert, giving two row headers again.
		manager.undoAction();
		assertEquals(2, count(crosstab, JetRptCTHdDBField.class, true));
		manager.undoAction();
		assertEquals(1, count(crosstab, JetRptCTAggInfo.class, false));
		manager.undoAction();
		assertEquals(1, count(crosstab, JetRptCTHdDBField.class, true));
		manager.redoAction();
		assertEquals(2, count(crosstab, JetRptCTHdDBField.class, true));
	}

	@Test
	void aCrosstabAggregationSetAnewIsUndoneToTheOldOne() {
		Vector rows = new Vector(), aggs = new Vector();
		rows.add(new CTHdFldInfo("REGION", false));
		aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(rows, new Vector(), aggs, false, 0);
		crosstab.dataInherit.set(false);
		crosstab.dataSet.setObject(fixture.dataSet);
		new InsertObjectService().insertCrosstable(manager, report, report.getRptBody(), crosstab, -1, 0, 0, null);
		Vector first = new Vector();
		// A Vector of aggregation indexes. Index 0 picks the only one, Sum of AMOUNT, which is
		// replaced by Count of CUST_ID.
		first.add(0);

		service.resetCTAggregations(manager, crosstab, new CTSumFldInfo("CUST_ID", "Count"), first, null, null);
		assertEquals("CUST_ID", find(crosstab, JetRptCTAggInfo.class).field.get());
		manager.undoAction();
		assertEquals("AMOUNT", find(crosstab, JetRptCTAggInfo.class).field.get());
	}

	@Test
	void objectsMoveStopAtThePanelEdgeAndResizeAroundTheFixedCorner() {
		JetRptDetailPanel detail = find(report.getRptBody(), JetRptDetailPanel.class);
		JetRptDBField amount = (JetRptDBField) detail.getChildren().get(1);
		// y is set outside the manager, so the later undos return it to 100.
		amount.y.setUnitValue(100);
		Vector objects = new Vector();
		objects.add(amount);

		// A move 500 right and 300 up takes x from 6500 to 7000. y would be 100 − 300 = −200 but
		// stops at 0.
		service.moveObjectsInSamePanel(manager, report, objects, null, 500, -300, false, null);
		assertEquals(7000, amount.x.getUnit());
		assertEquals(0, amount.y.getUnit());

		// With the right-under corner fixed, width becomes 6000 × 0.5 = 3000 and height 1037 × 2 =
		// 2074. The right edge stays at 7000 + 6000 = 13000 = 10000 + 3000, and the bottom at 0 +
		// 1037 = −1037 + 2074, which puts y below zero.
		service.resizeObjects(manager, report, objects, null, EditObjectService.RIGHT_UNDERSIDE_POINT, 0.5, 2.0,
				false, null);
		assertEquals(3000, amount.width.getUnit());
		assertEquals(2074, amount.height.getUnit());
		assertEquals(10000, amount.x.getUnit());
		assertEquals(-1037, amount.y.getUnit());
		// With the left-up corner fixed, x stays at 10000 while width grows from 3000 × 2 to 6000.
		service.resizeObjects(manager, report, objects, null, EditObjectService.LEFT_UPSIDE_POINT, 2.0, 0.5,
				false, null);
		assertEquals(10000, amount.x.getUnit());
		assertEquals(6000, amount.width.getUnit());

		// Three undos revert both resizes and the move, restoring x 6500, y 100, width 6000 and
		// height 1037.
		manager.undoAction();
		manager.undoAction();
		manager.undoAction();
		assertEquals(6500, amount.x.getUnit());
		assertEquals(100, amount.y.getUnit());
		assertEquals(6000, amount.width.getUnit());
		assertEquals(1037, amount.height.getUnit());
	}

	@Test
	void aReportMovedInItsViewRunsWithTheMoveAndAfterItIsUndone() throws Exception {
		JetRptDetailPanel detail = find(report.getRptBody(), JetRptDetailPanel.class);
		JetRptDBField amount = (JetRptDBField) detail.getChildren().get(1);
		Vector objects = new Vector();
		objects.add(amount);
		service.moveObjectsInSamePanel(manager, report, objects, null, 500, 0, false, null);
		assertEquals(7000, amount.x.getUnit());
		// Each pass runs the report, checks that its single page still shows the expected name
		// text, then undoes. The first pass runs with the field moved, the second with the move
		// undone.
		for (int run = 0; run < 2; run++) {
			JCommunicator comm = (JCommunicator) fixture.run(fixture.newSetEngine()).getCommunicator();
			assertEquals(1, comm.getPageNum());
			assertTrue(ReportRunTest.texts(comm.getPage(1)).contains("Alice Adams"));
			manager.undoAction();
		}
		assertEquals(6500, amount.x.getUnit());
	}

	@Test
	void aBandedObjectTakesAFilterAndASortUndoTakesThemBackAndTheDataSetTakesAFilter() throws Exception {
		JetRptSectionObject banded = find(report.getRptBody(), JetRptSectionObject.class);
		DataContainerLogic containers = ObjectLogicFactory.getDataContainerLogic();
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		IExpression east = f.createBinaryConditionExp(
				ExpressionFactoryCreator.getIOperatorFactory().createBinaryConditionOp(OperatorTypes.EQUALS),
				f.createReference("REGION"), f.createConstant("East"));

		// The filter and the sort are actions on the manager. The data-set filter at the end is
		// set without the manager.
		service.setDataContainerFilter(manager, banded, east, report, null);
		assertEquals(east.toString(), String.valueOf(containers.getIExpression(banded)));
		service.setBrowserSortByOther(manager, report, banded, null, "AMOUNT", BrowserSortAction.ORDER_DESCENDING);
		JetRptSort key = find(containers.getSortContainer(banded), JetRptSort.class);
		assertEquals("AMOUNT", key.column.get());
		assertFalse(key.asc.get());

		// Undoing the sort leaves no sort container at all, and undoing the filter leaves no
		// expression.
		manager.undoAction();
		assertNull(containers.getSortContainer(banded));
		manager.undoAction();
		assertNull(containers.getIExpression(banded));

		assertNotNull(service.setDataSetFilter(fixture.dataSet, east, null));
		assertEquals(east.toString(), String.valueOf(fixture.dataSet.getIExpression()));
	}
}
