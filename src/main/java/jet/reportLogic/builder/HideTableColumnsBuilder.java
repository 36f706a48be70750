package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Hides columns of a table in one action per table. The same is done to the report's original table when it is a separate object.
 */
public class HideTableColumnsBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int[] columns;

	public HideTableColumnsBuilder(Object report, Object table, int[] columns) {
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
		TableAction action = new TableAction();
		action.prepareToHideColumn(target, columns);
		getAction().addAtomicAction(action);
	}
}
