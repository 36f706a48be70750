/*
 * Supplies the append-row step for TabulaActionBuilder: prepare only readies the TabulaAction it
 * is handed, for the tabular passed as target.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Adds a grid row at the bottom of a tabular, with a new cell on each column.
 */
public class AppendTabulaRowBuilder extends TabulaActionBuilder {

	public AppendTabulaRowBuilder(Object report, Object tabular) {
		super(report, tabular);
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToAppendRow(target);
	}
}
