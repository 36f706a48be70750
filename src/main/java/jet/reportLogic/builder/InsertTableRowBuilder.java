/*
 * Stores a row, its section and baseOrigin. For each table handed to addActions, it queues one
 * TableAction that inserts a row there. The same three numbers go unchanged to every target table.
 */
package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Inserts a row above or below (baseOrigin 97 or 99 above) a row of a table. The same is done
 * to the report's original table when it is a separate object.
 */
public class InsertTableRowBuilder extends TableEditingActionBuilder {

	private int row;
	private int section;
	private int baseOrigin;

	public InsertTableRowBuilder(Object report, Object table, int row, int section, int baseOrigin) {
		super(report, table);
		this.row = row;
		this.section = section;
		this.baseOrigin = baseOrigin;
	}

	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToInsertRow(target, this.row, this.section, this.baseOrigin);
		getAction().addAtomicAction(action);
	}
}
