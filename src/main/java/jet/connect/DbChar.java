/*
 * Holds one text cell. DbValue's set, setValue, compareTo and toString reach it through copyFrom,
 * parse, compareSame and format, and an empty string stays a value rather than becoming NULL.
 */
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

    /**
     * The text's characters as bytes, one a character (ISO-8859-1): text read from a source in
     * another encoding is kept as its bytes decoded as ISO-8859-1, and getRaw gives those bytes
     * back to be decoded in the right encoding. Empty for NULL.
     */
    public byte[] getRaw() {
        // A character above 255 has no ISO-8859-1 byte and is written as '?'.
        return value == null ? new byte[0] : value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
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
        // Text is stored untrimmed, unlike the number and date kinds, which trim before parsing.
        value = text;
    }

    protected String format() {
        return value;
    }

    protected int compareSame(DbValue other) {
        // Case counts in this order: "B" sorts before "a", because uppercase letters come first in
        // UTF-16.
        return value.compareTo(((DbChar) other).value);
    }

    public Object getObject() {
        return bNull ? null : value;
    }
}
