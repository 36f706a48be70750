/*
 * Builds a group pivot step for a table editing action. The two groups and the direction are held
 * until addActions runs for a table.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Exchanges two groups of a table; direction (97 or 99) tells that the headers and footers go
 * with them. The same is done to the report's original table when it is a separate object.
 */
public class PivotTableGroupActionBuilder extends TableEditingActionBuilder {

	private Object group1;
	private Object group2;
	private int direction;

	public PivotTableGroupActionBuilder(Object report, Object table, Object group1, Object group2, int direction) {
		super(report, table);
		this.group1 = group1;
		this.group2 = group2;
		this.direction = direction;
	}

	/**
	 * Both groups pass through forTarget with the same target, so the pivot is prepared against
	 * what forTarget returns for that table. The direction goes through unchanged.
	 */
	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToPivotGroup(target, forTarget(target, this.group1), forTarget(target, this.group2),
			this.direction);
		getAction().addAtomicAction(action);
	}
}
