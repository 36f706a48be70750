/*
 * Builds an edit that sets the width of a crosstab's row header fields at one row depth. The
 * constructor casts and keeps the arguments, and build wraps them in a single CrosstableAction.
 */
package jet.reportLogic.builder;


import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Sets the width of the row header fields at a depth of a crosstab.
 */
public class SetCTRowHeaderDBFieldWidthBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int depthRow;
	private int width;

	/**
	 * A report or crosstab of another type fails with ClassCastException here, at construction.
	 */
	public SetCTRowHeaderDBFieldWidthBuilder(Object report, Object crosstab, int depthRow, int width) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.depthRow = depthRow;
		this.width = width;
	}

	public Action build() {
		CrosstableAction action = new CrosstableAction();
		action.prepareToSetRowHeaderDBFieldWidth(this.crosstab, this.depthRow, this.width);
		// Appended to getAction()'s action, which build returns; the depth and width are passed on
		// unchecked.
		getAction().addAtomicAction(action);
		return getAction();
	}
}
