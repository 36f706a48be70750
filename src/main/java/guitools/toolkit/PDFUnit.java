/*
 * Delegates to Unit with a fixed 72 dots per inch.
 */
package guitools.toolkit;

/**
 * Converts between report units, inches and PDF pixels, which are points: 72 per inch.
 * Conversions to whole units or pixels truncate, as in {@link Unit}.
 */
public class PDFUnit {

	public static final int RESOLUTION = 72;

	public static int convertUnitToPixel(double unit) {
		// 5760 units, one inch, give 72 points; 100 units give 1.25, truncated to 1.
		return Unit.convertUnitToPixel(unit, RESOLUTION);
	}

	public static int convertPixelToUnit(double pixel) {
		return Unit.convertPixelToUnit(pixel, RESOLUTION);
	}

	public static int convertInchToPixel(double inch) {
		return Unit.convertInchToPixel(inch, RESOLUTION);
	}

	public static double convertPixelToInch(double pixel) {
		// Unlike the others, this keeps the fraction: 36 points give 0.5 inch.
		return pixel / RESOLUTION;
	}
}
