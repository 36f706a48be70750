/*
 * Builds an edit that shows one column of a table, queuing a TableAction for the given table and
 * another for its original whenever getOriginalObject returned a distinct instance.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

public class ShowTableColumnBuilder extends EditingActionBuilder {
	
	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int column;
	
	public ShowTableColumnBuilder(Object report, Object table, int column) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.column = column;
	}

	public Action build() {
		TableAction action = new TableAction();
		action.prepareToShowColumn(this.table, this.column);
		getAction().addAtomicAction(action);
		// Identity check: with a single shared instance only one action is added.
		if (this.originalTable != this.table) {
			action = new TableAction();
			action.prepareToShowColumn(this.originalTable, this.column);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}

}
