/*
 * Converts the host and moving index lists to int arrays once, through toIndices at construction.
 * prepare then hands both arrays, host first, to prepareToMoveColumns for the target tabular it
 * receives.
 */
package jet.reportLogic.builder;

import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.TabulaAction;

/**
 * Moves the grid columns of a column group of a tabular to the right of those of another group.
 */
public class MoveTabulaColumnGroupBuilder extends TabulaActionBuilder {
	private int[] host;
	private int[] moving;

	public MoveTabulaColumnGroupBuilder(Object report, Object tabular, Object hostIndices, Object movingIndices) {
		super(report, tabular);
		this.host = toIndices(hostIndices);
		this.moving = toIndices(movingIndices);
	}

	protected void prepare(TabulaAction action, JetRptTabular target) {
		action.prepareToMoveColumns(target, this.host, this.moving);
	}
}
