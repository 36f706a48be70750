package jet.reportLogic.builder;

import java.util.Arrays;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Removes rows of a table by index. The same is done to the report's original table when it is a separate object.
 */
public class RemoveTableRowsBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int[] rows;

	public RemoveTableRowsBuilder(Object report, Object table, int[] rows) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.rows = rows;
	}

	public Action build() {
		addActions(this.table, this.rows);
		if (this.originalTable != this.table)
			addActions(this.originalTable, this.rows);
		return getAction();
	}

	private void addActions(JetRptNewTable target, int[] rows) {
		// The highest index goes first, so the indices still to remove stay valid.
		int sorted[] = (int[])rows.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			TableAction action = new TableAction();
			action.prepareToRemoveRow(target, sorted[i]);
			getAction().addAtomicAction(action);
		}
	}
}
