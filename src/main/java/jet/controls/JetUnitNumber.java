/*
 * Keeps the stored integer in report units while the plain accessors speak pixels: get and
 * intValue convert the stored units with Unit.convertUnitToPixel, set(int) converts pixels back
 * with Unit.convertPixelToUnit, and getUnit and setUnitValue reach the stored value directly
 * through the superclass.
 */
package jet.controls;

import guitools.toolkit.Unit;

/**
 * A length. The value is kept in report units (1/5760 inch); get, intValue and set(int) work in
 * pixels at the default resolution, getUnit and setUnitValue in units. Its text form is in units.
 */
public class JetUnitNumber extends JetNumber {

    public JetUnitNumber() {
    }

    public JetUnitNumber(JetObject parent, String name) {
        super(parent, name);
    }

    /**
     * defUnits is passed on unconverted, so the default is given in report units, not pixels.
     */
    public JetUnitNumber(JetObject parent, String name, int defUnits) {
        super(parent, name, defUnits);
    }

    /** The value in pixels. */
    public int get() {
        return Unit.convertUnitToPixel(getUnit());
    }

    /** The value in pixels, as get gives it. */
    public int intValue() {
        return get();
    }

    /** Sets the value from pixels. */
    public void set(int pixels) {
        super.set(Unit.convertPixelToUnit(pixels));
    }

    /** The value in report units. */
    public int getUnit() {
        return super.get();
    }

    public void setUnitValue(int units) {
        super.set(units);
    }
}
