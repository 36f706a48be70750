/*
 * Adds nothing to ResizeSectionObjectBuilder. The constructor only passes its arguments on, so a
 * chart's width and height fields are scaled like any other object's.
 */
package jet.reportLogic.builder;

/**
 * Resizes a chart by the ratios, keeping its reference point (see ResizeBuilder); a chart is
 * resized as a banded object is.
 */
public class ResizeChartBuilder extends ResizeSectionObjectBuilder {

	public ResizeChartBuilder(Object report, Object target, int referencePoint, double xRatio, double yRatio,
			boolean increaseContainer) {
		super(report, target, referencePoint, xRatio, yRatio, increaseContainer);
	}
}
