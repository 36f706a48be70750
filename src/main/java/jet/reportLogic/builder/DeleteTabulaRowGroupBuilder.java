/*
 * Supplies a step to TabulaActionBuilder that deletes several grid rows at once.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Deletes the grid rows of a row group of a tabular, given by their indices.
 */
public class DeleteTabulaRowGroupBuilder extends TabulaActionBuilder {
	private int[] rows;

	public DeleteTabulaRowGroupBuilder(Object report, Object tabular, Object rows) {
		super(report, tabular);
		// toIndices converts the untyped argument once, at construction, so every target tabular
		// gets the same row indices.
		this.rows = toIndices(rows);
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToDeleteRows(target, this.rows);
	}
}
