/*
 * Reuses the aggregation reset loop and its choice of info. It overrides only prepare, so each
 * step resets a column header instead.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.CrosstableAction;
import jet.util.IntVector;

/**
 * Sets column headers of a cross table anew from their infos: for each index in indexes, the info at
 * the position xmlIndexes gives for it (or the one info, when a single info is given).
 */
public class ResetCTColumnsBuilder extends ResetCTAggregationsBuilder {

	public ResetCTColumnsBuilder(Object crosstab, Object infos, Vector indexes, IntVector xmlIndexes) {
		super(crosstab, infos, indexes, xmlIndexes);
	}

	/**
	 * The inherited build calls this once for each entry of indexes, passing the info it picked.
	 */
	protected void prepare(CrosstableAction action, JetRptCTCrossTab crosstab, Object info, int index) {
		action.prepareToResetColumn(crosstab, info, index);
	}
}
