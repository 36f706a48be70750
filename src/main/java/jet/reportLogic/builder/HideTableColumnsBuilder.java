/*
 * Stores an array of column indexes. For each table handed to addActions, it queues one
 * TableAction that hides all of them together, rather than one action per column, into
 * getAction().
 */
package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Hides columns of a table in one action per table. The same is done to the report's original table when it is a separate object.
 */
public class HideTableColumnsBuilder extends TableEditingActionBuilder {

	private int[] columns;

	public HideTableColumnsBuilder(Object report, Object table, int[] columns) {
		super(report, table);
		this.columns = columns;
	}

	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToHideColumn(target, this.columns);
		getAction().addAtomicAction(action);
	}
}
