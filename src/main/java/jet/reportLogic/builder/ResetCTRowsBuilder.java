/*
 * Keeps the inherited loop and info choice and overrides only prepare, so each step resets a row
 * header.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.CrosstableAction;
import jet.util.IntVector;

/**
 * Sets row headers of a cross table anew from their infos: for each index in indexes, the info at
 * the position xmlIndexes gives for it (or the one info, when a single info is given).
 */
public class ResetCTRowsBuilder extends ResetCTAggregationsBuilder {

	public ResetCTRowsBuilder(Object crosstab, Object infos, Vector indexes, IntVector xmlIndexes) {
		super(crosstab, infos, indexes, xmlIndexes);
	}

	/**
	 * The inherited build calls this once per index, in the order of indexes, with the info chosen
	 * for that index.
	 */
	protected void prepare(CrosstableAction action, JetRptCTCrossTab crosstab, Object info, int index) {
		action.prepareToResetRow(crosstab, info, index);
	}
}
