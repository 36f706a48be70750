/*
 * Holds a float; DbValue.makeDbValue gives FLOAT columns this kind too, and cells of this kind
 * order by Float.compare.
 */
package jet.connect;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A float value (SQL REAL).
 */
public class DbReal extends DbNumber {
    public float value;

    public DbReal() {
        this(new DbColDesc(null, Types.REAL, 0, 0, 2));
    }

    public DbReal(DbColDesc desc) {
        super(desc);
    }

    public float get() {
        // Returns the field even for NULL; floatValue gives 0 then.
        return value;
    }

    public float floatValue() {
        return bNull ? 0 : value;
    }

    public void set(float v) {
        value = v;
        bNull = false;
    }

    public BigDecimal toBigDecimal() {
        // Goes through the float's shortest text, so 0.1f becomes BigDecimal 0.1 rather than the
        // longer value that widening to double would give.
        return new BigDecimal(String.valueOf(value));
    }

    protected void copyFrom(DbValue other) {
        value = ((DbReal) other).value;
    }

    protected void parse(String text) {
        // Float.parseFloat rounds to the nearest float; text that is not a number throws
        // NumberFormatException.
        value = Float.parseFloat(text.trim());
    }

    protected String format() {
        return String.valueOf(value);
    }

    protected int compareSame(DbValue other) {
        return Float.compare(value, ((DbReal) other).value);
    }

    public Object getObject() {
        return bNull ? null : Float.valueOf(value);
    }
}
