/*
 * Supplies the add-group step for TableEditingActionBuilder: addActions receives the table to edit
 * and queues one TableAction for it, and, as the class comment says, the same is done for the
 * report's original table when it is separate.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Adds a group to a table: the innermost one, or one inside the given group. newGroup is the
 * business logic column and groupName the column the group breaks on. The same is done to the
 * report's original table when it is a separate object.
 */
public class AddTableGroupBuilder extends TableEditingActionBuilder {

	private Object group;
	private String newGroup;
	private String groupName;

	public AddTableGroupBuilder(Object report, Object table, String newGroup, String groupName) {
		// The two-name form passes a null group, which asks for the innermost group.
		this(report, table, null, newGroup, groupName);
	}

	public AddTableGroupBuilder(Object report, Object table, Object group, String newGroup, String groupName) {
		super(report, table);
		this.group = group;
		this.newGroup = newGroup;
		this.groupName = groupName;
	}

	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		// A given group is mapped by forTarget onto its counterpart in the table being edited, so
		// each table gets a group of its own; null stays null.
		action.prepareToAddGroup(target, this.group == null ? null : forTarget(target, this.group), this.newGroup,
			this.groupName);
		getAction().addAtomicAction(action);
	}
}
