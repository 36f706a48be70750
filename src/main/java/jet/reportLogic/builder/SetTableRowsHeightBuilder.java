/*
 * Builds an edit that gives each listed row of a table the same height. One TableAction is queued
 * per row index, first for the given table and then, when getOriginalObject returned a different
 * instance, again for that one.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

public class SetTableRowsHeightBuilder extends EditingActionBuilder {
	
	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int[] rows;
	private int rowHeight;
	
	public SetTableRowsHeightBuilder(Object report, Object table, int[] rows, int rowHeight) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.table = (JetRptNewTable)table;
		this.rows = rows;
		this.rowHeight = rowHeight;
	}

	public Action build() {
		// Duplicate indices produce duplicate actions, and an empty array adds nothing, so the
		// returned action is left unchanged.
		for (int num = 0; num < this.rows.length; num ++) {
			TableAction action = new TableAction();
			action.prepareToSetRowHeight(this.table, this.rows[num], this.rowHeight);
			getAction().addAtomicAction(action);
		}
		if (this.originalTable != this.table) {
			for (int num = 0; num < this.rows.length; num ++) {
				TableAction action = new TableAction();
				action.prepareToSetRowHeight(this.originalTable, this.rows[num], this.rowHeight);
				getAction().addAtomicAction(action);
			}
		}
		return getAction();
	}

}
