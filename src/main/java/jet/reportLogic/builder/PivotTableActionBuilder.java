/*
 * Builds a column pivot step for a table editing action. The two column indices are fixed at
 * construction and applied to whichever table addActions is given.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Exchanges two columns of a table. The same is done to the report's original table when it is
 * a separate object.
 */
public class PivotTableActionBuilder extends TableEditingActionBuilder {

	private int column1;
	private int column2;

	public PivotTableActionBuilder(Object report, Object table, int column1, int column2) {
		super(report, table);
		this.column1 = column1;
		this.column2 = column2;
	}

	/**
	 * The step is built from target rather than a stored table, so the same two indices reach
	 * every table this is called for.
	 */
	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToPivotColumn(target, this.column1, this.column2);
		getAction().addAtomicAction(action);
	}
}
