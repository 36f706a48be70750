/*
 * Holds a time of day as the milliseconds inherited from DbDateTime, and converts through
 * java.sql.Time for its text and object forms.
 */
package jet.connect;

import java.sql.Types;

/**
 * A time of day (SQL TIME); its text form is hh:mm:ss.
 */
public class DbTime extends DbDateTime {

    public DbTime() {
        this(new DbColDesc(null, Types.TIME, 0, 0, 2));
    }

    public DbTime(DbColDesc desc) {
        super(desc);
    }

    /** A value holding the time; null gives NULL. */
    public DbTime(java.sql.Time t) {
        this();
        if (t != null) {
            set(t.getTime());
        }
    }

    public java.sql.Time getTime() {
        return bNull ? null : new java.sql.Time(value);
    }

    protected void parse(String text) {
        // Expects hh:mm:ss after trimming and throws IllegalArgumentException on other text; the
        // milliseconds are that time on the epoch day in the JVM's default time zone.
        value = java.sql.Time.valueOf(text.trim()).getTime();
    }

    protected String format() {
        return new java.sql.Time(value).toString();
    }

    public Object getObject() {
        return getTime();
    }
}
