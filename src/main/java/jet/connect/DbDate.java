/*
 * Holds a date as the milliseconds inherited from DbDateTime, and converts through java.sql.Date
 * for its text and object forms.
 */
package jet.connect;

import java.sql.Types;

/**
 * A date (SQL DATE); its text form is yyyy-mm-dd.
 */
public class DbDate extends DbDateTime {

    public DbDate() {
        this(new DbColDesc(null, Types.DATE, 0, 0, 2));
    }

    public DbDate(DbColDesc desc) {
        super(desc);
    }

    /** A value holding the date; null gives NULL. */
    public DbDate(java.sql.Date d) {
        this();
        if (d != null) {
            set(d.getTime());
        }
    }

    public java.sql.Date getDate() {
        return bNull ? null : new java.sql.Date(value);
    }

    protected void parse(String text) {
        // Expects yyyy-mm-dd after trimming and throws IllegalArgumentException on other text; the
        // milliseconds are midnight of that day in the JVM's default time zone.
        value = java.sql.Date.valueOf(text.trim()).getTime();
    }

    protected String format() {
        return new java.sql.Date(value).toString();
    }

    public Object getObject() {
        return getDate();
    }
}
