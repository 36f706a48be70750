package jet.connect;

import java.sql.Types;

/**
 * A text value (SQL CHAR, VARCHAR, LONGVARCHAR, CLOB).
 */
public class DbChar extends DbValue {
    public String value;

    public DbChar() {
        this(new DbColDesc(null, Types.VARCHAR, 0, 0, 2));
    }

    public DbChar(DbColDesc desc) {
        super(desc);
    }

    /** A value holding the text; null gives NULL. */
    public DbChar(String v) {
        this();
        set(v);
    }

    public String get() {
        return bNull ? null : value;
    }

    /** The text as kept, even for NULL. */
    public String getRaw() {
        return value;
    }

    /** A null text sets NULL. */
    public void set(String v) {
        value = v;
        bNull = v == null;
    }

    protected void copyFrom(DbValue other) {
        value = ((DbChar) other).value;
    }

    protected void parse(String text) {
        value = text;
    }

    protected String format() {
        return value;
    }

    protected int compareSame(DbValue other) {
        return value.compareTo(((DbChar) other).value);
    }

    public Object getObject() {
        return bNull ? null : value;
    }
}
