/*
 * Shares the aggregation reset loop. Only prepare differs, and it makes each step reset a special
 * aggregation.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.CrosstableAction;
import jet.util.IntVector;

/**
 * Sets special aggregations of a cross table anew from their infos: for each index in indexes, the info at
 * the position xmlIndexes gives for it (or the one info, when a single info is given).
 */
public class ResetCTSpecialAggsBuilder extends ResetCTAggregationsBuilder {

	public ResetCTSpecialAggsBuilder(Object crosstab, Object infos, Vector indexes, IntVector xmlIndexes) {
		super(crosstab, infos, indexes, xmlIndexes);
	}

	/**
	 * Receives each index with its chosen info from the inherited build, one call for each entry.
	 */
	protected void prepare(CrosstableAction action, JetRptCTCrossTab crosstab, Object info, int index) {
		action.prepareToResetSpecialAggregation(crosstab, info, index);
	}
}
