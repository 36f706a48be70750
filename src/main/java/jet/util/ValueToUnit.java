/*
 * Converts lengths to report units by turning each into inches or pixels and handing it to
 * guitools.toolkit.Unit, and converts report units back to inches.
 */
package jet.util;

import guitools.toolkit.Unit;

/**
 * Converts lengths of other measures (pixels, centimeters, millimeters, inches, points, picas)
 * to report units and back, through guitools.toolkit.Unit.
 */
public class ValueToUnit {
    public static int convertPixelToUnit(double pixel) {
        return Unit.convertPixelToUnit(pixel);
    }

    public static int convertCentimeterToUnit(double cm) {
        // 2.54 centimeters make an inch, so 5.08 becomes 2 inches.
        return Unit.convertInchToUnit(cm / 2.54);
    }

    public static double convertMillimeterToUnit(double mm) {
        // 25.4 millimeters make an inch, so 254 becomes 10 inches.
        return Unit.convertInchToUnit(mm / 25.4);
    }

    public static int convertInchToUnit(double inch) {
        return Unit.convertInchToUnit(inch);
    }

    /** A point is 1/72 inch. */
    public static double convertPointToUnit(double pt) {
        // 36 points become 0.5 inch before conversion.
        return Unit.convertInchToUnit(pt / 72);
    }

    /** A pica is 12 points, 1/6 inch. */
    public static double convertPicaToUnit(double pc) {
        return Unit.convertInchToUnit(pc / 6);
    }

    public static double convertUnitToInch(double unit) {
        return Unit.convertUnitToInch(unit);
    }
}
