package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Inserts a row above or below (baseOrigin 97 or 99 above) a row of a table. The same is done
 * to the report's original table when it is a separate object.
 */
public class InsertTableRowBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private int row;
	private int section;
	private int baseOrigin;

	public InsertTableRowBuilder(Object report, Object table, int row, int section, int baseOrigin) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.row = row;
		this.section = section;
		this.baseOrigin = baseOrigin;
	}

	public Action build() {
		addActions(this.table);
		if (this.originalTable != this.table)
			addActions(this.originalTable);
		return getAction();
	}

	private void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToInsertRow(target, this.row, this.section, this.baseOrigin);
		getAction().addAtomicAction(action);
	}
}
