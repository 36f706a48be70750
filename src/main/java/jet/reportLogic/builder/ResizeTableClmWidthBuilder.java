/*
 * Builds a column width change as a TableAction step. Depending on the flags, it then either grows
 * the container by the same change or narrows the next column, and it may grow the page.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Makes a column of a table amount units wider (increase) or narrower. With increaseContainer
 * the table's container grows with the table; otherwise, when the column widens, the next
 * column gives up the same width so that the table keeps its width. With adjustPage the page
 * grows when the table would pass its right edge.
 */
public class ResizeTableClmWidthBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private int column;
	private int amount;
	private boolean increase;
	private boolean increaseContainer;
	private boolean adjustPage;

	public ResizeTableClmWidthBuilder(Object report, Object table, int column, int amount, boolean increase,
			boolean increaseContainer, boolean adjustPage) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.column = column;
		this.amount = amount;
		this.increase = increase;
		this.increaseContainer = increaseContainer;
		this.adjustPage = adjustPage;
	}

	public Action build() {
		int old = this.table.getColumWidth(this.column).getUnit();
		// Narrowing is capped at the current width, so for a non-negative amount the width never
		// goes below zero. Example: old 40 and amount 60 without increase give delta -40 and width
		// 0.
		int delta = this.increase ? this.amount : -Math.min(this.amount, old);
		TableAction action = new TableAction();
		action.prepareToSetColumnWidth(this.table, this.column, old + delta);
		getAction().addAtomicAction(action);
		if (this.increaseContainer) {
			// The container is given the signed delta, so a narrower column passes a negative
			// value.
			resetContainerSize(this.report, this.table.getParent(), delta, 0);
		} else if (delta > 0 && this.column + 1 < this.table.getColumNum()) {
			int next = this.table.getColumWidth(this.column + 1).getUnit();
			action = new TableAction();
			// The next column shrinks by delta but not below zero; next 10 with delta 30 becomes
			// 0. The last column has no next column to shrink.
			action.prepareToSetColumnWidth(this.table, this.column + 1, Math.max(0, next - delta));
			getAction().addAtomicAction(action);
		}
		if (this.adjustPage && delta > 0) {
			int pageWidth = getPageWidth(this.table);
			int right = this.table.x.getUnit() + this.table.width.getUnit() + delta;
			// The check is made only when the page width is known and above zero. Example: x 50,
			// width 540, delta 30 and page 600 give right 620, so the page grows by 20.
			if (pageWidth > 0 && right > pageWidth)
				resetContainerSize(this.report, getPage(this.table), right - pageWidth, 0);
		}
		return getAction();
	}
}
