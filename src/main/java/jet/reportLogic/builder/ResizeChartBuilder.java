package jet.reportLogic.builder;

import jet.report.JRObjectTemplate;
import jet.reportLogic.action.Action;

/**
 * Resizes a chart by the ratios, keeping its reference point (see ResizeBuilder).
 */
public class ResizeChartBuilder extends ResizeBuilder {

	private JRObjectTemplate target;

	public ResizeChartBuilder(Object report, Object target, int referencePoint, double xRatio, double yRatio,
			boolean increaseContainer) {
		super(report, referencePoint, xRatio, yRatio, increaseContainer);
		this.target = (JRObjectTemplate)target;
	}

	public Action build() {
		addSizeEdits(this.target, scale(this.target.width.getUnit(), this.xRatio),
			scale(this.target.height.getUnit(), this.yRatio));
		return getAction();
	}
}
