/*
 * Holds one boolean cell. DbValue drives it: parse handles text input, format gives the text
 * output and compareSame orders two cells of this kind, while get and set work on the field
 * directly.
 */
package jet.connect;

import java.sql.Types;

/**
 * A true/false value (SQL BIT or BOOLEAN); false sorts before true. Text "true" in any case and
 * "1" read as true.
 */
public class DbBit extends DbValue {
    public boolean value;

    public DbBit() {
        this(new DbColDesc(null, Types.BIT, 0, 0, 2));
    }

    public DbBit(DbColDesc desc) {
        super(desc);
    }

    /**
     * Reads false for NULL as well, so only getObject, which returns null then, tells NULL apart
     * from false.
     */
    public boolean get() {
        return !bNull && value;
    }

    public void set(boolean v) {
        value = v;
        bNull = false;
    }

    protected void copyFrom(DbValue other) {
        value = ((DbBit) other).value;
    }

    protected void parse(String text) {
        String t = text.trim();
        // Trimmed and case-blind: " TRUE " and "1" give true, while "yes", "0" or "2" give false.
        value = t.equalsIgnoreCase("true") || t.equals("1");
    }

    protected String format() {
        return String.valueOf(value);
    }

    protected int compareSame(DbValue other) {
        return Boolean.compare(value, ((DbBit) other).value);
    }

    public Object getObject() {
        return bNull ? null : Boolean.valueOf(value);
    }
}
