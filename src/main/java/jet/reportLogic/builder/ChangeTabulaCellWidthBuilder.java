/*
 * Supplies a cell-width step for TabulaActionBuilder: prepare passes the cell id and the signed
 * delta to TabulaAction, which resizes the grid column at the cell's right edge, so other cells in
 * that column change too.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Makes a cell of a tabular delta units wider (narrower when negative), through the grid column at its right edge.
 */
public class ChangeTabulaCellWidthBuilder extends TabulaActionBuilder {
	private int cellId;
	private int delta;

	public ChangeTabulaCellWidthBuilder(Object report, Object tabular, int cellId, int delta) {
		super(report, tabular);
		this.cellId = cellId;
		this.delta = delta;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToChangeCellWidth(target, this.cellId, this.delta);
	}
}
