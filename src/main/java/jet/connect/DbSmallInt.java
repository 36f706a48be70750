/*
 * Holds a short. Cells of this kind order by Short.compare, and comparisons across kinds use
 * toBigDecimal.
 */
package jet.connect;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A short value (SQL SMALLINT).
 */
public class DbSmallInt extends DbNumber {
    public short value;

    public DbSmallInt() {
        this(new DbColDesc(null, Types.SMALLINT, 0, 0, 2));
    }

    public DbSmallInt(DbColDesc desc) {
        super(desc);
    }

    public short get() {
        // Returns the field even for NULL; shortValue gives 0 then.
        return value;
    }

    public short shortValue() {
        return bNull ? 0 : value;
    }

    public void set(short v) {
        value = v;
        bNull = false;
    }

    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value);
    }

    protected void copyFrom(DbValue other) {
        value = ((DbSmallInt) other).value;
    }

    protected void parse(String text) {
        // "3.9" gives 3, and a value past the short range keeps its low 16 bits, so "40000" gives
        // -25536.
        value = new BigDecimal(text.trim()).shortValue();
    }

    protected String format() {
        return String.valueOf(value);
    }

    protected int compareSame(DbValue other) {
        return Short.compare(value, ((DbSmallInt) other).value);
    }

    public Object getObject() {
        return bNull ? null : Short.valueOf(value);
    }
}
