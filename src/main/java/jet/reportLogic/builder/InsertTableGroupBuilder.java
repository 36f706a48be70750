package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Inserts a group next to a group of a table, around it or inside it as baseOrigin says (97 or
 * 99 around). The same is done to the report's original table when it is a separate object.
 */
public class InsertTableGroupBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private Object group;
	private String newGroupName;
	private String tableColumn;
	private int baseOrigin;

	public InsertTableGroupBuilder(Object report, Object table, Object group, String newGroupName,
			String tableColumn, int baseOrigin) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.group = group;
		this.newGroupName = newGroupName;
		this.tableColumn = tableColumn;
		this.baseOrigin = baseOrigin;
	}

	public Action build() {
		addActions(this.table, this.group);
		if (this.originalTable != this.table)
			addActions(this.originalTable, getOriginalObject(this.report, this.group));
		return getAction();
	}

	private void addActions(JetRptNewTable target, Object targetGroup) {
		TableAction action = new TableAction();
		action.prepareToInsertGroup(target, targetGroup, this.newGroupName, this.tableColumn, this.baseOrigin);
		getAction().addAtomicAction(action);
	}
}
