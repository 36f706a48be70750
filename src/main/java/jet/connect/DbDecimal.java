/*
 * Holds an exact decimal as a BigDecimal. Ordering comes from DbNumber.compareSame, which uses
 * BigDecimal.compareTo, so 1.0 and 1.00 compare and test equal, and hashCode is made to agree with
 * that.
 */
package jet.connect;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * An exact decimal value (SQL DECIMAL or NUMERIC).
 */
public class DbDecimal extends DbNumber {
    public BigDecimal value;

    public DbDecimal() {
        this(new DbColDesc(null, Types.DECIMAL, 0, 0, 2));
    }

    public DbDecimal(DbColDesc desc) {
        super(desc);
    }

    public BigDecimal get() {
        return bNull ? null : value;
    }

    /** A null decimal sets NULL. */
    public void set(BigDecimal v) {
        value = v;
        bNull = v == null;
    }

    public BigDecimal toBigDecimal() {
        // Returns the field even when the cell is NULL; DbNumber's number getters check for NULL
        // before calling it.
        return value;
    }

    protected void copyFrom(DbValue other) {
        value = ((DbDecimal) other).value;
    }

    protected void parse(String text) {
        // Keeps the scale of the text: "2.50" is stored with scale 2. Text that is not a decimal
        // number throws NumberFormatException.
        value = new BigDecimal(text.trim());
    }

    protected String format() {
        return value.toString();
    }

    public Object getObject() {
        return bNull ? null : value;
    }

    /** Equal values hash alike whatever their scale (1.0 and 1.00). */
    public int hashCode() {
        return bNull ? 0 : value.stripTrailingZeros().hashCode();
    }
}
