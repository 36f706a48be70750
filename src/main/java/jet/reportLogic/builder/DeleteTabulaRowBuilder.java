/*
 * Supplies a delete step for one grid row to TabulaActionBuilder, wrapping the index in a
 * one-element array so that TabulaAction's multi-row delete serves it as well.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Deletes a grid row of a tabular.
 */
public class DeleteTabulaRowBuilder extends TabulaActionBuilder {
	private int row;

	public DeleteTabulaRowBuilder(Object report, Object tabular, int row) {
		super(report, tabular);
		this.row = row;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToDeleteRows(target, new int[] { this.row });
	}
}
