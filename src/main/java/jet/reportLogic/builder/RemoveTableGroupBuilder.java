/*
 * Builds a group removal step for a table editing action. The group stays untyped until addActions
 * runs for a table.
 */
package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Removes a group of a table; the original table removes its own copy of the group. The same is done to the report's original table when it is a separate object.
 */
public class RemoveTableGroupBuilder extends TableEditingActionBuilder {

	private Object group;

	public RemoveTableGroupBuilder(Object report, Object table, Object group) {
		super(report, table);
		this.group = group;
	}

	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		// The group is passed through forTarget with the target before the step is prepared.
		action.prepareToRemoveGroup(target, forTarget(target, this.group));
		getAction().addAtomicAction(action);
	}
}
