/*
 * Tests the pivot and move actions of EditObjectService. These cover swapping crosstab rows with
 * columns, swapping two table columns and two nested groups, and inserting and moving crosstab
 * headers between levels. Each object is built with the logic factories and inserted through
 * InsertObjectService or SectionObjectLogic. It is then changed and undone through one
 * ActionManagerForService. Helpers encode the result as a short string of letters and levels,
 * taken in child order.
 */
package jet.reportLogic.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportset.JetRptReport;

class PivotServiceTest {

	private final EditObjectService service = new EditObjectService();
	private final ActionManagerForService manager = new ActionManagerForService(20, 20);

	/** For each header field of the crosstab, in order: whether it heads columns. */
	private static String headers(JetRptCTCrossTab crosstab) {
		StringBuilder sb = new StringBuilder();
		// Only header fields are encoded and other children are skipped, so the string follows the
		// headers' child order.
		for (Object o : crosstab.getChildren())
			if (o instanceof JetRptCTHdDBField)
				sb.append(((JetRptCTHdDBField) o).isXheader.get() ? 'C' : 'R');
		return sb.toString();
	}

	@Test
	void aCrosstabTurnsItsRowsIntoColumnsAndTwoTableColumnsChangePlacesAndUndoTurnsThemBack() throws Exception {
		JetRptReport report = TestReports.create().report;
		Vector rows = new Vector(), columns = new Vector(), aggs = new Vector();
		rows.add(new CTHdFldInfo("REGION", false));
		rows.add(new CTHdFldInfo("NAME", false));
		columns.add(new CTHdFldInfo("CUST_ID", true));
		aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(rows, columns, aggs, false, 0);
		new InsertObjectService().insertCrosstable(manager, report, report.getRptBody(), crosstab, -1, 0, 0, null);
		String before = headers(crosstab);
		// Two row headers and one column header give two R's.
		assertEquals(2, before.replace("C", "").length());

		assertNotNull(service.pivotCT(manager, report, crosstab, null));
		String after = headers(crosstab);
		assertEquals(2, after.replace("R", "").length());
		// Each header flips in place, so swapping C and R in the old string through a placeholder
		// letter must give the new one.
		assertEquals(before.replace('C', 'x').replace('R', 'C').replace('x', 'R'), after);

		TableLogic tables = ObjectLogicFactory.getTableLogic();
		JetRptNewTable table = tables.createTable(1, 3, 0, false);
		new InsertObjectService().insertTable(manager, report, report.getRptBody(), table, -1, 0, 0, null);
		// Widths set through TableLogic directly add no undo step.
		tables.setColumnWidth(table, 0, 1000, false);
		tables.setColumnWidth(table, 2, 3000, false);
		assertNotNull(service.pivotTableColumns(manager, report, table, 0, 2, null));
		assertEquals(3000, tables.getTableColumn(table, 0).colWidth.getUnit());
		assertEquals(1000, tables.getTableColumn(table, 2).colWidth.getUnit());

		// Undo order: the column swap, then the table insert, then the crosstab pivot, which
		// leaves the headers as before.
		manager.undoAction();
		assertEquals(1000, tables.getTableColumn(table, 0).colWidth.getUnit());
		manager.undoAction();
		manager.undoAction();
		assertEquals(before, headers(crosstab));
	}

	/** The columns the groups of the banded object group by, outermost first. */
	private static String groups(JetRptSectionObject banded) {
		StringBuilder sb = new StringBuilder();
		// Each next group is searched for under the current one, so groups come outermost first;
		// the loop ends at a group that holds none.
		for (JetRptGroupPanel g = InsertObjectServiceTest.find(banded, JetRptGroupPanel.class); g != null;
				g = InsertObjectServiceTest.find(g, JetRptGroupPanel.class))
			sb.append(g.groupBy.get()).append(' ');
		return sb.toString().trim();
	}

	@Test
	void twoGroupsOfABandedObjectChangePlacesAndUndoPutsThemBack() throws Exception {
		JetRptReport report = TestReports.create().report;
		SectionObjectLogic sections = ObjectLogicFactory.getSectionObjectLogic();
		JetRptSectionObject banded = InsertObjectServiceTest.find(report.getRptBody(), JetRptSectionObject.class);
		JetRptGroupPanel region = InsertObjectServiceTest.find(banded, JetRptGroupPanel.class);
		JetRptGroupPanel name = sections.createGroupPanel(null, "NAME", true);
		// The NAME group wraps the detail directly through the logic, so this nesting adds no undo
		// step.
		sections.insertGroupPanel(InsertObjectServiceTest.find(region, JetRptDetailPanel.class), name);
		assertEquals("REGION NAME", groups(banded));

		assertNotNull(service.pivotGroups(manager, report, region, name, 0, null));
		assertEquals("NAME REGION", groups(banded));
		// The detail still lies under region, which is now the inner group.
		assertNotNull(InsertObjectServiceTest.find(region, JetRptDetailPanel.class));
		manager.undoAction();
		assertEquals("REGION NAME", groups(banded));
	}

	/** Each header field of the crosstab in order: R or C and its level. */
	private static String levels(JetRptCTCrossTab crosstab) {
		StringBuilder sb = new StringBuilder();
		for (Object o : crosstab.getChildren())
			if (o instanceof JetRptCTHdDBField)
				sb.append(((JetRptCTHdDBField) o).isXheader.get() ? 'C' : 'R').append(((JetRptCTHdDBField) o).depth.get());
		return sb.toString();
	}

	@Test
	void crosstabColumnsAreInsertedAndHeadersMovedBetweenLevelsAndUndone() throws Exception {
		JetRptReport report = TestReports.create().report;
		Vector rows = new Vector(), columns = new Vector(), aggs = new Vector();
		rows.add(new CTHdFldInfo("REGION", false));
		rows.add(new CTHdFldInfo("NAME", false));
		columns.add(new CTHdFldInfo("CUST_ID", true));
		aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(rows, columns, aggs, false, 0);
		new InsertObjectService().insertCrosstable(manager, report, report.getRptBody(), crosstab, -1, 0, 0, null);
		// In child order: REGION as row level 0, CUST_ID as column level 0, NAME as row level 1.
		assertEquals("R0C0R1", levels(crosstab));
		Vector more = new Vector();
		more.add(new CTHdFldInfo("AMOUNT", true));
		// The new column header takes level 1 and goes after the existing children.
		assertNotNull(service.insertCTColumns(manager, report, crosstab, more, 1, null));
		assertEquals("R0C0R1C1", levels(crosstab));
		// Moving the level-1 column to level 0 swaps the levels of the two column headers while
		// their child positions stay; the row move below does the same for rows.
		assertNotNull(service.moveCTColumns(manager, report, crosstab, new int[] {1}, 0, null));
		assertEquals("R0C1R1C0", levels(crosstab));
		assertNotNull(service.moveCTRows(manager, report, crosstab, new int[] {1}, 0, null));
		assertEquals("R1C1R0C0", levels(crosstab));

		// Two undos revert the two moves, and a third removes the inserted column.
		manager.undoAction();
		manager.undoAction();
		assertEquals("R0C0R1C1", levels(crosstab));
		manager.undoAction();
		assertEquals("R0C0R1", levels(crosstab));
	}
}
