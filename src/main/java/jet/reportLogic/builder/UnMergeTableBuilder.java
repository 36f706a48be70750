/*
 * Builds an edit that unmerges a cell of a table. A TableAction is queued for the given table and
 * cell and, when the table's original is a different instance, a second one for the original table
 * paired with the cell's own original.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

public class UnMergeTableBuilder extends EditingActionBuilder {
	
	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private JetRptTableCell cell;
	private JetRptTableCell originalCell;
	
	public UnMergeTableBuilder(Object report, Object table, Object cell) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.cell = (JetRptTableCell)cell;
		// The cell's original is looked up separately so the mirrored action works on a cell from
		// the original table's own tree.
		this.originalCell = (JetRptTableCell)getOriginalObject(this.report, this.cell);
	}

	public Action build() {
		TableAction action = new TableAction();
		action.prepareToUnMerge(this.table, this.cell);
		getAction().addAtomicAction(action);
		// The choice rests on the table's identity alone; originalCell is used whenever the tables
		// differ.
		if (this.originalTable != this.table) {
			action = new TableAction();
			action.prepareToUnMerge(this.originalTable, this.originalCell);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}

}
