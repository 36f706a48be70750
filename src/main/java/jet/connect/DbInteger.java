/*
 * Holds an int. Cells of this kind order by Integer.compare, and comparisons across kinds use
 * toBigDecimal.
 */
package jet.connect;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A int value (SQL INTEGER).
 */
public class DbInteger extends DbNumber {
    public int value;

    public DbInteger() {
        this(new DbColDesc(null, Types.INTEGER, 0, 0, 2));
    }

    public DbInteger(DbColDesc desc) {
        super(desc);
    }

    public int get() {
        // Returns the field even for NULL; intValue gives 0 then.
        return value;
    }

    public int intValue() {
        return bNull ? 0 : value;
    }

    public void set(int v) {
        value = v;
        bNull = false;
    }

    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value);
    }

    protected void copyFrom(DbValue other) {
        value = ((DbInteger) other).value;
    }

    protected void parse(String text) {
        // Parsing through BigDecimal accepts "12.7" and "1e3", giving 12 and 1000 with the
        // fraction dropped. A value past the int range keeps only its low 32 bits, so "2147483648"
        // gives -2147483648.
        value = new BigDecimal(text.trim()).intValue();
    }

    protected String format() {
        return String.valueOf(value);
    }

    protected int compareSame(DbValue other) {
        return Integer.compare(value, ((DbInteger) other).value);
    }

    public Object getObject() {
        return bNull ? null : Integer.valueOf(value);
    }
}
