/*
 * Supplies a step to TabulaActionBuilder that deletes several grid columns at once.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Deletes the grid columns of a column group of a tabular, given by their indices.
 */
public class DeleteTabulaColumnGroupBuilder extends TabulaActionBuilder {
	private int[] columns;

	public DeleteTabulaColumnGroupBuilder(Object report, Object tabular, Object columns) {
		super(report, tabular);
		// toIndices turns the untyped argument into an index array once, at construction, so every
		// target tabular gets the same indices.
		this.columns = toIndices(columns);
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToDeleteColumns(target, this.columns);
	}
}
