/*
 * Supplies the append-column step for TabulaActionBuilder: prepare only readies the TabulaAction
 * it is handed, for the tabular passed as target.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Adds a grid column at the right end of a tabular, with a new cell on each row.
 */
public class AppendTabulaColumnBuilder extends TabulaActionBuilder {

	public AppendTabulaColumnBuilder(Object report, Object tabular) {
		super(report, tabular);
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToAppendColumn(target);
	}
}
