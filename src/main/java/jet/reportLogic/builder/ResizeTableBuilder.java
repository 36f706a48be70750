/*
 * Scales each column width and row height, each with its own TableAction step, and sums the scaled
 * values into the table's new size. It then adds the position edits for that size.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;

/**
 * Resizes a table by the ratios: every column width and row height is scaled, and the table
 * keeps its reference point (see ResizeBuilder).
 */
public class ResizeTableBuilder extends ResizeBuilder {

	private JetRptNewTable table;

	public ResizeTableBuilder(Object report, Object table, int referencePoint, double xRatio, double yRatio,
			boolean increaseContainer) {
		super(report, referencePoint, xRatio, yRatio, increaseContainer);
		this.table = (JetRptNewTable)table;
	}

	public Action build() {
		int newWidth = 0;
		for (int i = 0; i < this.table.getColumNum(); i++) {
			int w = scale(this.table.getColumWidth(i).getUnit(), this.xRatio);
			// The new width is the sum of the rounded columns, not the rounded table width.
			// Example: columns of 33, 33 and 33 at 0.5 become 17 each, giving 51.
			newWidth += w;
			TableAction action = new TableAction();
			action.prepareToSetColumnWidth(this.table, i, w);
			getAction().addAtomicAction(action);
		}
		int newHeight = 0;
		for (int i = 0; i < this.table.getRowNum(); i++) {
			int h = scale(this.table.getRowHeight(i).getUnit(), this.yRatio);
			newHeight += h;
			TableAction action = new TableAction();
			action.prepareToSetRowHeight(this.table, i, h, true);
			getAction().addAtomicAction(action);
		}
		// Position edits come after all the column and row steps.
		addPlaceEdits(this.table, newWidth, newHeight);
		return getAction();
	}
}
