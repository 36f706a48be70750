/*
 * Stores four margins together with their unit factor and converts them on request.
 */
package jet.bean;

/**
 * The margins a printed page keeps free, left, top, right and bottom, in the given units (1000
 * for millimetres, 25400 for inches, as javax.print counts them).
 */
public class CustomMediaMargin {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;
    private final int units;

    public CustomMediaMargin(float left, float top, float right, float bottom, int units) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.units = units;
    }

    /** The margins left, top, right and bottom, converted to the given units. */
    public float[] getMargins(int inUnits) {
        // The float cast avoids integer division. With units 1000 and inUnits 25400, f is about
        // 0.03937, so a margin of 25.4 becomes 1.0. An inUnits of 0 gives infinite margins.
        float f = (float) units / inUnits;
        return new float[] {left * f, top * f, right * f, bottom * f};
    }
}
