/*
 * For each table handed to addActions, queues one TableAction that inserts a group named
 * newGroupName, tied to tableColumn, placed relative to the given group. The group goes through
 * forTarget with the target table, so each table's action gets whatever forTarget returns for that
 * table. baseOrigin is passed on unchanged.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Inserts a group next to a group of a table, around it or inside it as baseOrigin says (97 or
 * 99 around). The same is done to the report's original table when it is a separate object.
 */
public class InsertTableGroupBuilder extends TableEditingActionBuilder {

	private Object group;
	private String newGroupName;
	private String tableColumn;
	private int baseOrigin;

	public InsertTableGroupBuilder(Object report, Object table, Object group, String newGroupName,
			String tableColumn, int baseOrigin) {
		super(report, table);
		this.group = group;
		this.newGroupName = newGroupName;
		this.tableColumn = tableColumn;
		this.baseOrigin = baseOrigin;
	}

	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToInsertGroup(target, forTarget(target, this.group), this.newGroupName, this.tableColumn,
			this.baseOrigin);
		getAction().addAtomicAction(action);
	}
}
