/*
 * Removes table rows by building one TableAction step per index for whichever table addActions
 * receives.
 */
package jet.reportLogic.builder;

import java.util.Arrays;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Removes rows of a table by index. The same is done to the report's original table when it is a separate object.
 */
public class RemoveTableRowsBuilder extends TableEditingActionBuilder {

	private int[] rows;

	public RemoveTableRowsBuilder(Object report, Object table, int[] rows) {
		super(report, table);
		this.rows = rows;
	}

	protected void addActions(JetRptNewTable target) {
		// The highest index goes first, so the indices still to remove stay valid.
		int sorted[] = this.rows.clone();
		// The clone is sorted, so the caller's array keeps its order. An empty array adds no
		// steps.
		Arrays.sort(sorted);
		// Example: {3, 1} removes row 3 and then row 1.
		for (int i = sorted.length - 1; i >= 0; i--) {
			TableAction action = new TableAction();
			action.prepareToRemoveRow(target, sorted[i]);
			getAction().addAtomicAction(action);
		}
	}
}
