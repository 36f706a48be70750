/*
 * Builds an edit that shows several columns of a table at once, passing the whole index array to
 * one TableAction per table, the given one and its original when they differ.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

public class ShowTableColumnsBuilder extends EditingActionBuilder {
	
	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int columns[];
	
	public ShowTableColumnsBuilder(Object report, Object table, int[] columns) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.columns = columns;
	}

	public Action build() {
		TableAction action = new TableAction();
		// The same array instance goes to both actions rather than one action per column.
		action.prepareToShowColumn(this.table, this.columns);
		getAction().addAtomicAction(action);
		if (this.originalTable != this.table) {
			action = new TableAction();
			action.prepareToShowColumn(this.originalTable, this.columns);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}

}
