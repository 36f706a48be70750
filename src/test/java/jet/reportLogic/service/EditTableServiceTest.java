/*
 * Tests row, cell and group edits on JetRptNewTable through EditObjectService. Each edit is
 * recorded on the test's ActionManagerForService and then undone in reverse order. Rows and cells
 * are read back through TableLogic, and the cells helper lists a row's JetRptTableCell children in
 * order, skipping any other child.
 */
package jet.reportLogic.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportset.JetRptReport;

class EditTableServiceTest {

	private final EditObjectService service = new EditObjectService();
	private final ActionManagerForService manager = new ActionManagerForService(20, 20);
	private final TableLogic tables = ObjectLogicFactory.getTableLogic();

	private static Vector cells(JetRptTableRowObject row) {
		Vector v = new Vector();
		for (Object o : row.getChildren())
			if (o instanceof JetRptTableCell)
				v.add(o);
		return v;
	}

	@Test
	void tableRowsAreInsertedAndRemovedCellsMergedAndUnmergedAndUndoneStepByStep() throws Exception {
		JetRptReport report = TestReports.create().report;
		// a header, two detail rows and a footer, three columns
		JetRptNewTable table = tables.createTable(2, 3, 0, false);
		new InsertObjectService().insertTable(manager, report, report.getRptBody(), table, -1, 0, 0, null);
		assertEquals(4, tables.getRowNum(table));

		// Inserting at row index 1 adds a detail row there, taking the row count from 4 to 5.
		assertNotNull(service.insertTableRow(manager, report, table, 1, 0, 99, null));
		assertEquals(5, tables.getRowNum(table));
		assertInstanceOf(JetRptTableDetail.class, tables.getTableRow(table, 1));
		// Removing rows 1 and 2 in one call is a single undoable action, leaving header, one
		// detail and footer.
		assertNotNull(service.removeTableRows(manager, report, table, new int[] {1, 2}, null));
		assertEquals(3, tables.getRowNum(table));

		JetRptTableRowObject detail = tables.getTableRow(table, 1);
		// The first two cells of the remaining detail row form the merge selection.
		Vector two = new Vector(cells(detail).subList(0, 2));
		assertNotNull(service.mergeTableCells(manager, report, table, two, null));
		Vector merged = cells(detail);
		assertEquals(2, merged.size());
		// The merge keeps the first cell object with a column count of 2, so the row holds 2 cells
		// in place of 3. Unmerging that same object sets its count back to 1.
		assertEquals(2, ((JetRptTableCell) merged.get(0)).getColNum());
		assertNotNull(service.unmergeTableCell(manager, report, table, merged.get(0), null));
		assertEquals(3, cells(detail).size());
		assertEquals(1, ((JetRptTableCell) merged.get(0)).getColNum());

		// Four undos revert the unmerge, merge, row removal and row insertion in turn.
		manager.undoAction();
		assertEquals(2, cells(detail).size());
		manager.undoAction();
		assertEquals(3, cells(detail).size());
		manager.undoAction();
		assertEquals(5, tables.getRowNum(table));
		manager.undoAction();
		assertEquals(4, tables.getRowNum(table));
	}

	@Test
	void tableGroupsAreAddedInsertedAroundAndRemovedAndUndone() throws Exception {
		JetRptReport report = TestReports.create().report;
		JetRptNewTable table = tables.createTable(1, 2, 0, false);
		new InsertObjectService().insertTable(manager, report, report.getRptBody(), table, -1, 0, 0, null);

		assertNotNull(service.addTableGroup(manager, report, table, "REGION", "REGION", null));
		assertEquals(1, table.getGroupPanels().size());
		JetRptTableGroup region = (JetRptTableGroup) table.getGroupPanels().get(0);
		assertEquals("REGION", region.groupBy.get());
		// a group on NAME around the one on REGION
		assertNotNull(service.insertTableGroup(manager, report, table, region, "NAME", "NAME", 99, null));
		assertEquals(2, table.getGroupPanels().size());
		assertSame(region, table.getGroupPanels().get(1));
		manager.undoAction();
		assertEquals(1, table.getGroupPanels().size());
		assertSame(region, table.getGroupPanels().get(0));

		assertNotNull(service.removeTableGroup(manager, report, table, region, null));
		assertTrue(table.getGroupPanels().isEmpty());
		// Undo brings back a group on REGION; the check is on its groupBy value, not on object
		// identity.
		manager.undoAction();
		assertEquals(1, table.getGroupPanels().size());
		assertEquals("REGION", ((JetRptTableGroup) table.getGroupPanels().get(0)).groupBy.get());
	}

	@Test
	void aSecondTableGroupIsAddedInsideTheFirstAndUndoRemovesIt() throws Exception {
		JetRptReport report = TestReports.create().report;
		JetRptNewTable table = tables.createTable(1, 2, 0, false);
		new InsertObjectService().insertTable(manager, report, report.getRptBody(), table, -1, 0, 0, null);
		service.addTableGroup(manager, report, table, "REGION", "REGION", null);

		// A second addTableGroup puts NAME at index 1 after REGION, the inner position, whereas
		// insertTableGroup above put its group at index 0.
		assertNotNull(service.addTableGroup(manager, report, table, "NAME", "NAME", null));
		assertEquals(2, table.getGroupPanels().size());
		assertEquals("NAME", ((JetRptTableGroup) table.getGroupPanels().get(1)).groupBy.get());
		manager.undoAction();
		assertEquals(1, table.getGroupPanels().size());
		assertEquals("REGION", ((JetRptTableGroup) table.getGroupPanels().get(0)).groupBy.get());
	}
}
