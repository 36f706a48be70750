/*
 * Holds a byte. Cells of this kind order by Byte.compare, and comparisons across kinds use
 * toBigDecimal.
 */
package jet.connect;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A byte value (SQL TINYINT).
 */
public class DbTinyInt extends DbNumber {
    public byte value;

    public DbTinyInt() {
        this(new DbColDesc(null, Types.TINYINT, 0, 0, 2));
    }

    public DbTinyInt(DbColDesc desc) {
        super(desc);
    }

    public byte get() {
        // Returns the field even for NULL; byteValue gives 0 then.
        return value;
    }

    public byte byteValue() {
        return bNull ? 0 : value;
    }

    public void set(byte v) {
        value = v;
        bNull = false;
    }

    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value);
    }

    protected void copyFrom(DbValue other) {
        value = ((DbTinyInt) other).value;
    }

    protected void parse(String text) {
        // "7.9" gives 7, and a value past the byte range keeps its low 8 bits, so "200" gives -56.
        value = new BigDecimal(text.trim()).byteValue();
    }

    protected String format() {
        return String.valueOf(value);
    }

    protected int compareSame(DbValue other) {
        return Byte.compare(value, ((DbTinyInt) other).value);
    }

    public Object getObject() {
        return bNull ? null : Byte.valueOf(value);
    }
}
