/*
 * Sums the scaled widths of the tabular's grid columns and the scaled heights of its grid rows to
 * get its new size. It adds one TabulaAction scale step with the raw ratios, then the position
 * edits.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.report.tabular.JetRptGridColumn;
import jet.report.tabular.JetRptGridRow;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TabulaAction;

/**
 * Resizes a tabular by the ratios: every grid column width and grid row height is scaled, and
 * the tabular keeps its reference point (see ResizeBuilder).
 */
public class ResizeTabulaBuilder extends ResizeBuilder {

	private JetRptTabular tabular;

	public ResizeTabulaBuilder(Object report, Object tabular, int referencePoint, double xRatio, double yRatio,
			boolean increaseContainer) {
		super(report, referencePoint, xRatio, yRatio, increaseContainer);
		this.tabular = (JetRptTabular)tabular;
	}

	public Action build() {
		int newWidth = 0;
		int newHeight = 0;
		Vector children = this.tabular.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			// Children that are neither grid columns nor grid rows add nothing to the new size.
			if (child instanceof JetRptGridColumn)
				newWidth += scale(((JetRptGridColumn)child).columnWidth.get(), this.xRatio);
			else if (child instanceof JetRptGridRow)
				newHeight += scale(((JetRptGridRow)child).rowHeight.get(), this.yRatio);
		}
		TabulaAction action = new TabulaAction();
		// The step receives the ratios, not the summed sizes. The sums are used only for the
		// position and container edits.
		action.prepareToScale(this.tabular, this.xRatio, this.yRatio);
		getAction().addAtomicAction(action);
		addPlaceEdits(this.tabular, newWidth, newHeight);
		return getAction();
	}
}
