package jet.reportLogic.builder;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Exchanges two groups of a table; direction (97 or 99) tells that the headers and footers go
 * with them. The same is done to the report's original table when it is a separate object.
 */
public class PivotTableGroupActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private Object group1;
	private Object group2;
	private int direction;

	public PivotTableGroupActionBuilder(Object report, Object table, Object group1, Object group2, int direction) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.group1 = group1;
		this.group2 = group2;
		this.direction = direction;
	}

	public Action build() {
		addActions(this.table, this.group1, this.group2);
		if (this.originalTable != this.table)
			addActions(this.originalTable, getOriginalObject(this.report, this.group1),
				getOriginalObject(this.report, this.group2));
		return getAction();
	}

	private void addActions(JetRptNewTable target, Object g1, Object g2) {
		TableAction action = new TableAction();
		action.prepareToPivotGroup(target, g1, g2, this.direction);
		getAction().addAtomicAction(action);
	}
}
