/*
 * Base of the numeric kinds. Each subclass supplies toBigDecimal, and the int, long and double
 * getters and a default compareSame are built on it; the getters return 0 for NULL.
 */
package jet.connect;

import java.math.BigDecimal;

/**
 * A numeric value, readable as any Java number type.
 */
public abstract class DbNumber extends DbValue {

    protected DbNumber(DbColDesc desc) {
        super(desc);
    }

    public abstract BigDecimal toBigDecimal();

    public int intValue() {
        // Narrows through BigDecimal: 3.9 gives 3, and a value out of range keeps only its
        // low-order bits.
        return bNull ? 0 : toBigDecimal().intValue();
    }

    public long longValue() {
        return bNull ? 0 : toBigDecimal().longValue();
    }

    public double doubleValue() {
        return bNull ? 0 : toBigDecimal().doubleValue();
    }

    protected int compareSame(DbValue other) {
        // Used by the kinds that don't override it, such as DbDecimal; BigDecimal.compareTo
        // ignores scale, so 2.0 and 2.00 compare equal.
        return toBigDecimal().compareTo(((DbNumber) other).toBigDecimal());
    }
}
