/*
 * build chooses its path by headers. With none, it queues a single rotate of the whole crosstab;
 * otherwise it queues one pivot per header name, in array order, each to the same level. The
 * two-argument constructor sets headers to null and level to -1, so it always takes the rotate
 * path.
 */
package jet.reportLogic.builder;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportset.JetRptReport;

/**
 * Turns a cross table (its rows become its columns and the other way round), or moves header
 * fields, by name, to another level.
 */
public class PivotCrossTabActionBuilder extends EditingActionBuilder {

	private JetRptReport report;
	private JetRptCTCrossTab crosstab;
	private String[] headers;
	private int level;

	public PivotCrossTabActionBuilder(Object report, Object crosstab) {
		this(report, crosstab, null, -1);
	}

	public PivotCrossTabActionBuilder(Object report, Object crosstab, String[] headers, int level) {
		this.report = (JetRptReport)report;
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.headers = headers;
		this.level = level;
	}

	public Action build() {
		// The early return keeps the rotate path and the header pivots apart. An empty headers
		// array takes the loop and queues nothing.
		if (this.headers == null) {
			CrosstableAction action = new CrosstableAction();
			action.prepareToRotate(this.crosstab);
			getAction().addAtomicAction(action);
			return getAction();
		}
		for (int i = 0; i < this.headers.length; i++) {
			CrosstableAction action = new CrosstableAction();
			action.prepareToPivotHeader(this.crosstab, this.headers[i], this.level);
			getAction().addAtomicAction(action);
		}
		return getAction();
	}
}
