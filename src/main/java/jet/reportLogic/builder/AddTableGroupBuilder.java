package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Adds a group to a table: the innermost one, or one inside the given group. newGroup is the
 * business logic column and groupName the column the group breaks on. The same is done to the
 * report's original table when it is a separate object.
 */
public class AddTableGroupBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private Object group;
	private String newGroup;
	private String groupName;

	public AddTableGroupBuilder(Object report, Object table, String newGroup, String groupName) {
		this(report, table, null, newGroup, groupName);
	}

	public AddTableGroupBuilder(Object report, Object table, Object group, String newGroup, String groupName) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.group = group;
		this.newGroup = newGroup;
		this.groupName = groupName;
	}

	public Action build() {
		addActions(this.table, this.group);
		if (this.originalTable != this.table)
			addActions(this.originalTable, this.group == null ? null : getOriginalObject(this.report, this.group));
		return getAction();
	}

	private void addActions(JetRptNewTable target, Object targetGroup) {
		TableAction action = new TableAction();
		action.prepareToAddGroup(target, targetGroup, this.newGroup, this.groupName);
		getAction().addAtomicAction(action);
	}
}
