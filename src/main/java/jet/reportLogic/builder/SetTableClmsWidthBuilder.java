package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Sets the width of columns of a table. The same is done to the report's original table when it is a separate object.
 */
public class SetTableClmsWidthBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int[] columns;
	private int width;

	public SetTableClmsWidthBuilder(Object report, Object table, int[] columns, int width) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.columns = columns;
		this.width = width;
	}

	public Action build() {
		addActions(this.table, this.columns, this.width);
		if (this.originalTable != this.table)
			addActions(this.originalTable, this.columns, this.width);
		return getAction();
	}

	private void addActions(JetRptNewTable target, int[] columns, int width) {
		for (int i = 0; i < columns.length; i++) {
			TableAction action = new TableAction();
			action.prepareToSetColumnWidth(target, columns[i], width);
			getAction().addAtomicAction(action);
		}
	}
}
