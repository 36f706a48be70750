/*
 * Resolves the original counterpart of every cell once, at construction, into a parallel vector.
 * addActions then gives the working table its own cells and any other table the resolved ones,
 * each as a single merge TableAction.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.table.JetRptNewTable;
import jet.reportLogic.action.TableAction;

/**
 * Merges cells of a table into one; the original table merges its own copies of the cells. The same is done to the report's original table when it is a separate object.
 */
public class MergeTableCellsBuilder extends TableEditingActionBuilder {

	private Vector cells;
	private Vector originalCells;

	public MergeTableCellsBuilder(Object report, Object table, Vector cells) {
		super(report, table);
		this.cells = cells;
		// The vector is sized to cells and filled in the same order, so index i refers to the same
		// cell in both.
		this.originalCells = new Vector(cells.size());
		for (int i = 0; i < cells.size(); i++)
			this.originalCells.add(getOriginalObject(this.report, cells.get(i)));
	}

	protected void addActions(JetRptNewTable target) {
		TableAction action = new TableAction();
		action.prepareToMergeCells(target, target == this.table ? this.cells : this.originalCells);
		getAction().addAtomicAction(action);
	}
}
