/*
 * Holds a double. Cells of this kind order by Double.compare, while DbValue's numeric comparison
 * across kinds goes through toBigDecimal.
 */
package jet.connect;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A double value (SQL DOUBLE).
 */
public class DbDouble extends DbNumber {
    public double value;

    public DbDouble() {
        this(new DbColDesc(null, Types.DOUBLE, 0, 0, 2));
    }

    public DbDouble(DbColDesc desc) {
        super(desc);
    }

    public double get() {
        // Returns the field even for NULL, whereas doubleValue gives 0 then.
        return value;
    }

    public double doubleValue() {
        return bNull ? 0 : value;
    }

    public void set(double v) {
        value = v;
        bNull = false;
    }

    public BigDecimal toBigDecimal() {
        // Goes through the shortest decimal text, so 0.1 becomes BigDecimal 0.1 rather than the
        // long exact binary expansion that new BigDecimal(0.1) would give.
        return new BigDecimal(String.valueOf(value));
    }

    protected void copyFrom(DbValue other) {
        value = ((DbDouble) other).value;
    }

    protected void parse(String text) {
        value = Double.parseDouble(text.trim());
    }

    protected String format() {
        return String.valueOf(value);
    }

    protected int compareSame(DbValue other) {
        // Double.compare puts -0.0 before 0.0 and NaN after every other value.
        return Double.compare(value, ((DbDouble) other).value);
    }

    public Object getObject() {
        return bNull ? null : Double.valueOf(value);
    }
}
