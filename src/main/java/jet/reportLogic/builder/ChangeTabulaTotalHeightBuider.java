/*
 * Supplies a total-height step for TabulaActionBuilder: prepare passes the new height to
 * TabulaAction, which scales every grid row so their proportions stay the same.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Gives a tabular a new height, its grid rows keeping their proportions.
 */
public class ChangeTabulaTotalHeightBuider extends TabulaActionBuilder {
	private int height;

	public ChangeTabulaTotalHeightBuider(Object report, Object tabular, int height) {
		super(report, tabular);
		this.height = height;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToSetTotalHeight(target, this.height);
	}
}
