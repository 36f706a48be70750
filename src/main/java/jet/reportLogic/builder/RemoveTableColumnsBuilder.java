package jet.reportLogic.builder;

import java.util.Arrays;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Removes columns of a table by index. The same is done to the report's original table when it is a separate object.
 */
public class RemoveTableColumnsBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int[] columns;

	public RemoveTableColumnsBuilder(Object report, Object table, int[] columns) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.columns = columns;
	}

	public Action build() {
		addActions(this.table, this.columns);
		if (this.originalTable != this.table)
			addActions(this.originalTable, this.columns);
		return getAction();
	}

	private void addActions(JetRptNewTable target, int[] columns) {
		// The highest index goes first, so the indices still to remove stay valid.
		int sorted[] = (int[])columns.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			TableAction action = new TableAction();
			action.prepareToRemoveColumn(target, sorted[i]);
			getAction().addAtomicAction(action);
		}
	}
}
