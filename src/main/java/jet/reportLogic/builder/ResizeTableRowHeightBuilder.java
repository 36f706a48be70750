/*
 * Builds a row height change as one TableAction step. With increaseContainer, it passes the same
 * signed change to the table's container as a height change.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Makes a row of a table amount units higher (increase) or lower. With increaseContainer the
 * table's container grows with the table.
 */
public class ResizeTableRowHeightBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private int row;
	private int amount;
	private boolean increase;
	private boolean increaseContainer;

	public ResizeTableRowHeightBuilder(Object report, Object table, int row, int amount, boolean increase,
			boolean increaseContainer) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.row = row;
		this.amount = amount;
		this.increase = increase;
		this.increaseContainer = increaseContainer;
	}

	public Action build() {
		int old = this.table.getRowHeight(this.row).getUnit();
		// Lowering is capped at the current height. Example: old 20 and amount 5 without increase
		// give 15; amount 30 gives 0.
		int delta = this.increase ? this.amount : -Math.min(this.amount, old);
		TableAction action = new TableAction();
		action.prepareToSetRowHeight(this.table, this.row, old + delta, true);
		getAction().addAtomicAction(action);
		// No neighbouring row is adjusted and no page check is made.
		if (this.increaseContainer)
			resetContainerSize(this.report, this.table.getParent(), 0, delta);
		return getAction();
	}
}
