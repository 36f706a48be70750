/*
 * Queues one CrosstableAction per source index, in array order, each moving that aggregation to
 * the same index to. The values in from are used as given; nothing here adjusts them for earlier
 * moves. An empty from array leaves the compound action without additions.
 */
package jet.reportLogic.builder;


import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Moves aggregations of a crosstab, each in the given order, to one index.
 */
public class MoveCTAggregationsBuilder extends EditingActionBuilder {
	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private int[] from;
	private int to;

	public MoveCTAggregationsBuilder(Object report, Object crosstab, int[] from, int to) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.from = from;
		this.to = to;
	}

	public Action build() {
		for(int i = 0; i < this.from.length; i++) {
			CrosstableAction action = new CrosstableAction();
			action.prepareToMoveAggregation(this.crosstab, this.from[i], this.to);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}
}
