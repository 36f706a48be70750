/*
 * Converts the cell ids to an int array once, through toIndices at construction. prepare then
 * passes that same array to prepareToMerge for the target tabular it receives.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Merges cells of a tabular, given by their cell ids, into one.
 */
public class MergeTabulaCellsBuilder extends TabulaActionBuilder {
	private int[] cellIds;

	public MergeTabulaCellsBuilder(Object report, Object tabular, Object cellIds) {
		super(report, tabular);
		this.cellIds = toIndices(cellIds);
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToMerge(target, this.cellIds);
	}
}
