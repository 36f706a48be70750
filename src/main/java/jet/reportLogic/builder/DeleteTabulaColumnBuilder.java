/*
 * Supplies a delete step for one grid column to TabulaActionBuilder, wrapping the index in a
 * one-element array so that TabulaAction's multi-column delete serves it as well.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Deletes a grid column of a tabular.
 */
public class DeleteTabulaColumnBuilder extends TabulaActionBuilder {
	private int column;

	public DeleteTabulaColumnBuilder(Object report, Object tabular, int column) {
		super(report, tabular);
		this.column = column;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToDeleteColumns(target, new int[] { this.column });
	}
}
