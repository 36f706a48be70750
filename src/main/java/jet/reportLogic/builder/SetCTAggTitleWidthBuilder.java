/*
 * Builds an edit that sets the width of a crosstab's aggregate titles at one column depth. The
 * constructor casts and keeps the arguments, and build wraps them in a single CrosstableAction.
 */
package jet.reportLogic.builder;


import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Sets the width of the aggregate titles at a column depth of a crosstab.
 */
public class SetCTAggTitleWidthBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int depthCol;
	private int width;

	/**
	 * A report or crosstab of another type fails with ClassCastException here, at construction.
	 */
	public SetCTAggTitleWidthBuilder(Object report, Object crosstab, int depthCol, int width) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.depthCol = depthCol;
		this.width = width;
	}

	public Action build() {
		CrosstableAction action = new CrosstableAction();
		action.prepareToSetAggTitleWidth(this.crosstab, this.depthCol, this.width);
		// Appended to getAction()'s action, which build returns; the depth and width are not
		// checked here.
		getAction().addAtomicAction(action);
		return getAction();
	}
}
