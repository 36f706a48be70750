package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportset.JetRptReport;

/**
 * Merges cells of a table into one; the original table merges its own copies of the cells. The same is done to the report's original table when it is a separate object.
 */
public class MergeTableCellsBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private Vector cells;
	private Vector originalCells;

	public MergeTableCellsBuilder(Object report, Object table, Vector cells) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.cells = cells;
		this.originalCells = new Vector(cells.size());
		for (int i = 0; i < cells.size(); i++)
			this.originalCells.add(getOriginalObject(this.report, cells.get(i)));
	}

	public Action build() {
		addActions(this.table, this.cells);
		if (this.originalTable != this.table)
			addActions(this.originalTable, this.originalCells);
		return getAction();
	}

	private void addActions(JetRptNewTable target, Vector cells) {
		TableAction action = new TableAction();
		action.prepareToMergeCells(target, cells);
		getAction().addAtomicAction(action);
	}
}
