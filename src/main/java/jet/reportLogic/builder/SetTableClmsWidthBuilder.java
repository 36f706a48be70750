/*
 * Supplies the per-table step of TableEditingActionBuilder. For each target table it adds one
 * TableAction for each listed column index, all set to the same width.
 */
package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Sets the width of columns of a table. The same is done to the report's original table when it is a separate object.
 */
public class SetTableClmsWidthBuilder extends TableEditingActionBuilder {

	private int[] columns;
	private int width;

	public SetTableClmsWidthBuilder(Object report, Object table, int[] columns, int width) {
		super(report, table);
		this.columns = columns;
		this.width = width;
	}

	protected void addActions(JetRptNewTable target) {
		// An empty array adds nothing. For example, columns {0, 2} with width 80 give two actions
		// per table, and four when the original table is a separate object.
		for (int i = 0; i < this.columns.length; i++) {
			TableAction action = new TableAction();
			action.prepareToSetColumnWidth(target, this.columns[i], this.width);
			getAction().addAtomicAction(action);
		}
	}
}
