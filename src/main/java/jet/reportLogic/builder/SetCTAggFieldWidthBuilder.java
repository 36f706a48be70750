/*
 * Builds an edit that sets the width of a crosstab's aggregate fields at one row depth and column
 * depth. The constructor casts and keeps the arguments, and build wraps them in a single
 * CrosstableAction.
 */
package jet.reportLogic.builder;


import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Sets the width of the aggregate fields at a row and column depth of a crosstab.
 */
public class SetCTAggFieldWidthBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int depthRow;
	private int depthCol;
	private int width;

	/**
	 * The casts run here, so a report or crosstab of another type fails with ClassCastException at
	 * construction rather than in build.
	 */
	public SetCTAggFieldWidthBuilder(Object report, Object crosstab, int depthRow, int depthCol, int width) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.depthRow = depthRow;
		this.depthCol = depthCol;
		this.width = width;
	}

	public Action build() {
		CrosstableAction action = new CrosstableAction();
		action.prepareToSetAggFieldWidth(this.crosstab, this.depthRow, this.depthCol, this.width);
		// The new CrosstableAction is appended to getAction()'s action, which build then returns;
		// depths and width are passed on unchecked.
		getAction().addAtomicAction(action);
		return getAction();
	}
}
