/*
 * Converts lengths with plain arithmetic on a unit of 5760 per inch and a default resolution of 96
 * dpi. Int results are cast, not rounded, except in upgrade, which rounds old sizes to the nearest
 * unit.
 */
package guitools.toolkit;

/**
 * Converts between report units, inches, centimeters and pixels. A report unit is 1/5760 inch;
 * pixels are counted at a resolution in dots per inch, the screen resolution when none is given.
 * Conversions to whole units or pixels truncate.
 */
public class Unit {

	/** Report units per inch. */
	private static final int UNITS_PER_INCH = 5760;

	/** The step of the design grid: one pixel at the default resolution. */
	public static final int GRID = UNITS_PER_INCH / 96;

	/**
	 * Final, so the conversions without a dpi argument always use 96.
	 */
	private static final int resolution = 96;

	/**
	 * The resolution, in dots per inch, that the conversions without one use.
	 */
	public static int getResolution() {
		return resolution;
	}

	public static int convertUnitToPixel(double unit) {
		return convertUnitToPixel(unit, resolution);
	}

	public static int convertUnitToPixel(double unit, int dpi) {
		// Multiplies before dividing: 100 units at 96 dpi give 9600 / 5760 = 1.67, cast to 1.
		return (int) (unit * dpi / UNITS_PER_INCH);
	}

	public static int convertPixelToUnit(double pixel) {
		return convertPixelToUnit(pixel, resolution);
	}

	public static int convertPixelToUnit(double pixel, int dpi) {
		// 10 pixels at 96 dpi give 57600 / 96 = 600 units.
		return (int) (pixel * UNITS_PER_INCH / dpi);
	}

	public static double convertUnitToInch(double unit) {
		return unit / UNITS_PER_INCH;
	}

	public static int convertInchToUnit(double inch) {
		return (int) (inch * UNITS_PER_INCH);
	}

	public static double convertUnitToCentimeter(double unit) {
		return unit * 2.54 / UNITS_PER_INCH;
	}

	public static int convertInchToPixel(double inch) {
		return convertInchToPixel(inch, resolution);
	}

	public static int convertInchToPixel(double inch, int dpi) {
		return (int) (inch * dpi);
	}

	public static double convertPixelToInch(double pixel) {
		return pixel / resolution;
	}

	/**
	 * Brings a value read from a report file of an older version to the current unit, as the
	 * report reader does for its properties: before version 0x10003 a font size was stored in
	 * pixels; other sizes were stored in 1/120 inch up to version 0x10001 and in 1/65535 inch up
	 * to version 0x10004.
	 */
	public static int upgrade(int value, int version, boolean fontSize) {
		if (fontSize) {
			// Old font sizes are converted with the 96 dpi pixel: 12 becomes 720 units.
			return version < 0x10003 ? convertPixelToUnit(value) : value;
		}
		if (version <= 0x10001) {
			// Rounded rather than truncated: 120 becomes 5760 and 1 becomes 48.
			return (int) Math.round((value * (double) UNITS_PER_INCH) / 120.0);
		}
		if (version <= 0x10004) {
			// 65535 becomes 5760, one inch.
			return (int) Math.round((value * (double) UNITS_PER_INCH) / 0xFFFF);
		}
		return value;
	}
}
