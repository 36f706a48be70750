/*
 * Stores one column index. For each table handed to addActions, it queues a TableAction that hides
 * that column into the compound action from getAction().
 */
package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Hides one column of a table. The same is done to the report's original table when it is a separate object.
 */
public class HideTableColumnBuilder extends TableEditingActionBuilder {

	/**
	 * The same index is used for every target table.
	 */
	private int column;

	public HideTableColumnBuilder(Object report, Object table, int column) {
		super(report, table);
		this.column = column;
	}

	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToHideColumn(target, this.column);
		getAction().addAtomicAction(action);
	}
}
