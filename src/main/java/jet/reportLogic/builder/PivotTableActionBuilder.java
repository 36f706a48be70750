package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Exchanges two columns of a table. The same is done to the report's original table when it is
 * a separate object.
 */
public class PivotTableActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int column1;
	private int column2;

	public PivotTableActionBuilder(Object report, Object table, int column1, int column2) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.column1 = column1;
		this.column2 = column2;
	}

	public Action build() {
		addActions(this.table);
		if (this.originalTable != this.table)
			addActions(this.originalTable);
		return getAction();
	}

	private void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToPivotColumn(target, this.column1, this.column2);
		getAction().addAtomicAction(action);
	}
}
