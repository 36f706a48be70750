/*
 * Builds an edit that sets the height of a crosstab's column header fields at one column depth.
 * The constructor casts and keeps the arguments, and build wraps them in a single
 * CrosstableAction.
 */
package jet.reportLogic.builder;


import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Sets the height of the column header fields at a depth of a crosstab.
 */
public class SetCTClmheaderDBFieldHeightBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int depthCol;
	private int height;

	/**
	 * A report or crosstab of another type fails with ClassCastException here, at construction.
	 */
	public SetCTClmheaderDBFieldHeightBuilder(Object report, Object crosstab, int depthCol, int height) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.depthCol = depthCol;
		this.height = height;
	}

	public Action build() {
		CrosstableAction action = new CrosstableAction();
		action.prepareToSetClmHeaderDBFieldHeight(this.crosstab, this.depthCol, this.height);
		// Appended to getAction()'s action, which build returns; the depth and height are passed
		// on unchecked.
		getAction().addAtomicAction(action);
		return getAction();
	}
}
