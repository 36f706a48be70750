package jet.reportLogic.builder;


import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Removes a group of a table; the original table removes its own copy of the group. The same is done to the report's original table when it is a separate object.
 */
public class RemoveTableGroupBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private Object group;

	public RemoveTableGroupBuilder(Object report, Object table, Object group) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.group = group;
	}

	public Action build() {
		addActions(this.table, this.group);
		if (this.originalTable != this.table)
			addActions(this.originalTable, getOriginalObject(this.report, this.group));
		return getAction();
	}

	private void addActions(JetRptNewTable target, Object group) {
		TableAction action = new TableAction();
		action.prepareToRemoveGroup(target, group);
		getAction().addAtomicAction(action);
	}
}
