/*
 * Turns a list of row header indices into one crosstab removal step per index, all added to the
 * action that build returns.
 */
package jet.reportLogic.builder;

import java.util.Arrays;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Removes row headers from a crosstab by index.
 */
public class RemoveCTRowsBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int[] indices;

	public RemoveCTRowsBuilder(Object report, Object crosstab, int[] indices) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.indices = indices;
	}

	public Action build() {
		// The highest index goes first, so the indices still to remove stay valid.
		int sorted[] = this.indices.clone();
		// The clone is sorted, so the caller's array keeps its order. A null array fails here, and
		// an empty one adds no steps.
		Arrays.sort(sorted);
		// Example: {4, 1, 2} is removed as 4, 2, 1. Each repeated index gives its own step.
		for(int i = sorted.length - 1; i >= 0; i--) {
			CrosstableAction action = new CrosstableAction();
			action.prepareToRemoveRow(this.crosstab, sorted[i]);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}
}
