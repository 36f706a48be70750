/*
 * Supplies a total-width step for TabulaActionBuilder: prepare passes the new width to
 * TabulaAction, which scales every grid column so their proportions stay the same.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Gives a tabular a new width, its grid columns keeping their proportions.
 */
public class ChangeTabulaTotalWidthBuilder extends TabulaActionBuilder {
	private int width;

	public ChangeTabulaTotalWidthBuilder(Object report, Object tabular, int width) {
		super(report, tabular);
		this.width = width;
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToSetTotalWidth(target, this.width);
	}
}
