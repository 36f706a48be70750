/*
 * Tests free-grid (JetRptTabular) edits of EditObjectService: appending a column, inserting a row,
 * and merging and splitting cells. Each edit is undone in reverse order through
 * ActionManagerForService. Helpers count the grid's direct children of a type and look up a cell
 * by its row and column.
 */
package jet.reportLogic.service;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.tabular.JetRptGridColumn;
import jet.report.tabular.JetRptGridRow;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.util.IntVector;

class EditTabulaServiceTest {

	private static int count(JetRptTabular tabular, Class type) {
		int n = 0;
		for (Object o : tabular.getChildren())
			if (type.isInstance(o))
				n++;
		return n;
	}

	/**
	 * Linear search over getTabularCells for the cell with this row and column; returns null when
	 * none matches.
	 */
	private static JetRptTabularCell cell(JetRptTabular tabular, int row, int column) {
		for (JetRptTabularCell c : tabular.getTabularCells())
			if (c.row.get() == row && c.column.get() == column)
				return c;
		return null;
	}

	@Test
	void theFreeGridGrowsByColumnsAndRowsMergesCellsAndUndoesStepByStep() throws Exception {
		JetRptReport report = TestReports.create().report;
		EditObjectService service = new EditObjectService();
		ActionManagerForService manager = new ActionManagerForService(20, 20);
		JetRptTabular grid = ObjectLogicFactory.getTabularLogic().createTabular(2, 2);
		assertNotNull(new InsertObjectService().insertTabula(manager, report, report.getRptBody(), grid, -1, 0, 0, null));

		// A 2 × 2 grid gets a third column, giving 2 rows × 3 = 6 cells. The row inserted next
		// gives 3 × 3 = 9.
		assertNotNull(service.appendTabulaColumn(manager, report, grid, null));
		assertEquals(3, count(grid, JetRptGridColumn.class));
		assertEquals(6, grid.getTabularCells().length);
		assertNotNull(service.insertTabulaRow(manager, report, grid, 0, 99, null));
		assertEquals(3, count(grid, JetRptGridRow.class));
		assertEquals(9, grid.getTabularCells().length);

		JetRptTabularCell first = cell(grid, 1, 0);
		IntVector ids = new IntVector();
		ids.addElement(first.cellId.get());
		ids.addElement(cell(grid, 1, 1).cellId.get());
		// Merging two cells of one row leaves the first with columnSpan 2 and drops the other, so
		// 9 − 1 = 8 cells remain.
		assertNotNull(service.mergeTabulaCells(manager, report, grid, ids, null));
		assertEquals(2, first.columnSpan.get());
		assertEquals(8, grid.getTabularCells().length);

		manager.undoAction();
		assertEquals(9, grid.getTabularCells().length);
		manager.undoAction();
		assertEquals(2, count(grid, JetRptGridRow.class));
		manager.undoAction();
		assertEquals(4, grid.getTabularCells().length);
	}

	@Test
	void aFreeGridCellSplitsIntoTheGivenRowsAndColumnsAndUndoJoinsItAgain() throws Exception {
		JetRptReport report = TestReports.create().report;
		ActionManagerForService manager = new ActionManagerForService(20, 20);
		JetRptTabular grid = ObjectLogicFactory.getTabularLogic().createTabular(2, 2);
		new InsertObjectService().insertTabula(manager, report, report.getRptBody(), grid, -1, 0, 0, null);
		JetRptTabularCell first = cell(grid, 0, 0);

		// as the design service calls it: cell id, rows, columns
		assertNotNull(new EditObjectService().splitTabulaCell(manager, report, grid, first.cellId.get(), 1, 3, null));
		assertEquals(2, count(grid, JetRptGridRow.class));
		assertEquals(4, count(grid, JetRptGridColumn.class));
		assertEquals(6, grid.getTabularCells().length);
		assertEquals(1, first.columnSpan.get());
		assertEquals(3, cell(grid, 1, 0).columnSpan.get());

		// One undo restores 2 columns and 4 cells.
		manager.undoAction();
		assertEquals(2, count(grid, JetRptGridColumn.class));
		assertEquals(4, grid.getTabularCells().length);
	}
}
