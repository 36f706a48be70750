/*
 * Stores a BIGINT in a primitive long and supplies the DbValue hooks for copying, parsing,
 * formatting and comparison.
 */
package jet.connect;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A long value (SQL BIGINT).
 */
public class DbBigInt extends DbNumber {
    public long value;

    public DbBigInt() {
        this(new DbColDesc(null, Types.BIGINT, 0, 0, 2));
    }

    public DbBigInt(DbColDesc desc) {
        super(desc);
    }

    public long get() {
        return value;
    }

    public long longValue() {
        // NULL reads as 0 here, while get returns the stored long as it is.
        return bNull ? 0 : value;
    }

    public void set(long v) {
        value = v;
        bNull = false;
    }

    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value);
    }

    protected void copyFrom(DbValue other) {
        value = ((DbBigInt) other).value;
    }

    protected void parse(String text) {
        // Going through BigDecimal accepts decimal and exponent text: " 12.7 " gives 12 with the
        // fraction dropped, and "1e3" gives 1000. longValue keeps only the low 64 bits of a larger
        // number.
        value = new BigDecimal(text.trim()).longValue();
    }

    protected String format() {
        return String.valueOf(value);
    }

    protected int compareSame(DbValue other) {
        // Long.compare avoids the overflow that a subtraction would hit for values far apart.
        return Long.compare(value, ((DbBigInt) other).value);
    }

    public Object getObject() {
        return bNull ? null : Long.valueOf(value);
    }
}
