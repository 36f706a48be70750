/*
 * Base for table edits that must also land on the report's original table. The constructor
 * resolves the original table once. build calls the subclass's addActions on the edited table
 * first and, only when the original is a distinct object, again on the original.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportset.JetRptReport;

/**
 * The base of the builders that edit a table and do the same to the report's original table when
 * it is a separate object.
 */
public abstract class TableEditingActionBuilder extends EditingActionBuilder {

	protected JetRptReport report;
	protected JetRptNewTable table;
	protected JetRptNewTable originalTable;

	protected TableEditingActionBuilder(Object report, Object table) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		// Resolved once at construction; build and forTarget both rely on this stored reference.
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
	}

	public Action build() {
		addActions(this.table);
		// The test is identity, not equals: only a distinct object gets a second round of actions.
		if (this.originalTable != this.table)
			addActions(this.originalTable);
		return getAction();
	}

	/** Adds the edit of target: the edited table, then the original one. */
	protected abstract void addActions(JetRptNewTable target);

	/** obj for the edited table; for the original table, the object of the same name there. */
	protected Object forTarget(JetRptNewTable target, Object obj) {
		// Lets a subclass map an object it holds in the edited table to its counterpart for the
		// original table, resolved through the report.
		return target == this.table ? obj : getOriginalObject(this.report, obj);
	}
}
