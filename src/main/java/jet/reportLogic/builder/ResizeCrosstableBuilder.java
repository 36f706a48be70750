/*
 * Scales a crosstab's width and height as read from the crosstab logic and adds the position
 * edits. It then adds one CrosstableAction step for the new width and another for the new height.
 */
package jet.reportLogic.builder;

import jet.report.JetRptCTCrossTab;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.CrosstableAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;

/**
 * Resizes a cross table by the ratios, keeping its reference point (see ResizeBuilder); the
 * cross table logic spreads the new size over its parts.
 */
public class ResizeCrosstableBuilder extends ResizeBuilder {

	private JetRptCTCrossTab crosstab;

	public ResizeCrosstableBuilder(Object report, Object crosstab, int referencePoint, double xRatio,
			double yRatio, boolean increaseContainer) {
		super(report, referencePoint, xRatio, yRatio, increaseContainer);
		this.crosstab = (JetRptCTCrossTab)crosstab;
	}

	public Action build() {
		// The size comes from getCrosstabWidth and getCrosstabHeight rather than from the
		// crosstab's width and height fields.
		int newWidth = scale(ObjectLogicFactory.getCrosstabLogic().getCrosstabWidth(this.crosstab), this.xRatio);
		int newHeight = scale(ObjectLogicFactory.getCrosstabLogic().getCrosstabHeight(this.crosstab), this.yRatio);
		addPlaceEdits(this.crosstab, newWidth, newHeight);
		// Position edits come first, then the width step, then the height step, all in the same
		// action.
		CrosstableAction action = new CrosstableAction();
		action.prepareToResetCTWidth(this.crosstab, newWidth);
		getAction().addAtomicAction(action);
		action = new CrosstableAction();
		action.prepareToResetCTHeight(this.crosstab, newHeight);
		getAction().addAtomicAction(action);
		return getAction();
	}
}
