package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Hides one column of a table. The same is done to the report's original table when it is a separate object.
 */
public class HideTableColumnBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int column;

	public HideTableColumnBuilder(Object report, Object table, int column) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.column = column;
	}

	public Action build() {
		addActions(this.table, this.column);
		if (this.originalTable != this.table)
			addActions(this.originalTable, this.column);
		return getAction();
	}

	private void addActions(JetRptNewTable target, int column) {
		TableAction action = new TableAction();
		action.prepareToHideColumn(target, column);
		getAction().addAtomicAction(action);
	}
}
