/*
 * Converts the host and moving index lists to int arrays once, through toIndices at construction.
 * prepare then hands both arrays, host first, to prepareToMoveRows for the target tabular it
 * receives.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Moves the grid rows of a row group of a tabular below those of another group.
 */
public class MoveTabulaRowGroupBuilder extends TabulaActionBuilder {
	private int[] host;
	private int[] moving;

	public MoveTabulaRowGroupBuilder(Object report, Object tabular, Object hostIndices, Object movingIndices) {
		super(report, tabular);
		this.host = toIndices(hostIndices);
		this.moving = toIndices(movingIndices);
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToMoveRows(target, this.host, this.moving);
	}
}
