/*
 * Supplies a cell-height step for TabulaActionBuilder: prepare passes the cell id and the signed
 * delta to TabulaAction, which resizes the grid row at the cell's bottom edge, so other cells on
 * that row change too.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Makes a cell of a tabular delta units higher (lower when negative), through the grid row at its bottom edge.
 */
public class ChangeTabulaCellHeightBuilder extends TabulaActionBuilder {
	private int cellId;
	private int delta;

	public ChangeTabulaCellHeightBuilder(Object report, Object tabular, int cellId, int delta) {
		super(report, tabular);
		this.cellId = cellId;
		this.delta = delta;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToChangeCellHeight(target, this.cellId, this.delta);
	}
}
