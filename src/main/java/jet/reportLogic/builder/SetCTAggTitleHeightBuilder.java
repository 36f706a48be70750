/*
 * Builds an edit that sets the height of a crosstab's aggregate titles at one row depth. The
 * constructor casts and keeps the arguments, and build wraps them in a single CrosstableAction.
 */
package jet.reportLogic.builder;


import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Sets the height of the aggregate titles at a row depth of a crosstab.
 */
public class SetCTAggTitleHeightBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int depthRow;
	private int height;

	/**
	 * A report or crosstab of another type fails with ClassCastException here, at construction.
	 */
	public SetCTAggTitleHeightBuilder(Object report, Object crosstab, int depthRow, int height) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.depthRow = depthRow;
		this.height = height;
	}

	public Action build() {
		CrosstableAction action = new CrosstableAction();
		action.prepareToSetAggTitleHeight(this.crosstab, this.depthRow, this.height);
		// Appended to getAction()'s action, which build returns; the depth and height are not
		// checked here.
		getAction().addAtomicAction(action);
		return getAction();
	}
}
