/*
 * Removes table columns by building one TableAction step per index, applied to whichever table
 * addActions receives.
 */
package jet.reportLogic.builder;

import java.util.Arrays;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Removes columns of a table by index. The same is done to the report's original table when it is a separate object.
 */
public class RemoveTableColumnsBuilder extends TableEditingActionBuilder {

	private int[] columns;

	public RemoveTableColumnsBuilder(Object report, Object table, int[] columns) {
		super(report, table);
		this.columns = columns;
	}

	protected void addActions(JetRptNewTable target) {
		// The highest index goes first, so the indices still to remove stay valid.
		int sorted[] = this.columns.clone();
		// Sorting a clone keeps the caller's array in its order. The same sorted indices serve
		// each table addActions is called for.
		Arrays.sort(sorted);
		// Example: {0, 4, 1} becomes removals of 4, 1, 0.
		for (int i = sorted.length - 1; i >= 0; i--) {
			TableAction action = new TableAction();
			action.prepareToRemoveColumn(target, sorted[i]);
			getAction().addAtomicAction(action);
		}
	}
}
