/*
 * Builds an edit that sets the height of a crosstab's aggregate fields at one row depth and column
 * depth. The constructor casts and keeps the arguments, and build wraps them in a single
 * CrosstableAction.
 */
package jet.reportLogic.builder;


import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Sets the height of the aggregate fields at a row and column depth of a crosstab.
 */
public class SetCTAggFieldHeightBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int depthRow;
	private int depthCol;
	private int height;

	/**
	 * The casts run here, so a report or crosstab of another type fails with ClassCastException at
	 * construction rather than in build.
	 */
	public SetCTAggFieldHeightBuilder(Object report, Object crosstab, int depthRow, int depthCol, int height) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.depthRow = depthRow;
		this.depthCol = depthCol;
		this.height = height;
	}

	public Action build() {
		CrosstableAction action = new CrosstableAction();
		action.prepareToSetAggFieldHeight(this.crosstab, this.depthRow, this.depthCol, this.height);
		// The new CrosstableAction is appended to getAction()'s action, which build then returns;
		// depths and height are passed on unchecked.
		getAction().addAtomicAction(action);
		return getAction();
	}
}
