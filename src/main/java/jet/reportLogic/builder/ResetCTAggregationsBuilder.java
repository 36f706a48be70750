/*
 * Builds one crosstab reset step for each entry of indexes, choosing the info to apply for each.
 * The prepare hook decides which crosstab part the step resets, so each subclass overrides only
 * that one call and shares the loop and the choice of info.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.util.IntVector;

/**
 * Sets aggregations of a cross table anew from their infos: for each index in indexes, the info at
 * the position xmlIndexes gives for it (or the one info, when a single info is given).
 */
public class ResetCTAggregationsBuilder extends EditingActionBuilder {

	private JetRptCTCrossTab crosstab;
	private Object infos;
	private Vector indexes;
	private IntVector xmlIndexes;

	public ResetCTAggregationsBuilder(Object crosstab, Object infos, Vector indexes, IntVector xmlIndexes) {
		this.crosstab = (JetRptCTCrossTab)crosstab;
		this.infos = infos;
		this.indexes = indexes;
		this.xmlIndexes = xmlIndexes;
	}

	public Action build() {
		// A null indexes gives an action with no steps. Each element must be a Number.
		for (int i = 0; this.indexes != null && i < this.indexes.size(); i++) {
			Object info = this.infos;
			if (this.infos instanceof Vector) {
				// When xmlIndexes is null or shorter than indexes, position i is used instead.
				// Example: indexes [4, 7], xmlIndexes [1, 0] and infos [A, B] reset part 4 from B
				// and part 7 from A.
				int at = this.xmlIndexes != null && i < this.xmlIndexes.size() ? this.xmlIndexes.elementAt(i) : i;
				info = ((Vector)this.infos).get(at);
			}
			CrosstableAction action = new CrosstableAction();
			prepare(action, this.crosstab, info, ((Number)this.indexes.get(i)).intValue());
			getAction().addAtomicAction(action);
		}
		return getAction();
	}

	/** Readies action to set the part at index anew from info; the subclasses reset other parts. */
	protected void prepare(CrosstableAction action, JetRptCTCrossTab crosstab, Object info, int index) {
		action.prepareToResetAggregation(crosstab, info, index);
	}
}
