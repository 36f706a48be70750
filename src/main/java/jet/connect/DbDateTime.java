/*
 * Base of the date, time and timestamp kinds. All three keep milliseconds in value and share
 * copyFrom and compareSame, so they copy and order by that number, while each subclass supplies
 * its own parsing and formatting of text.
 */
package jet.connect;

import java.text.SimpleDateFormat;

/**
 * A point in time (SQL DATE, TIME or TIMESTAMP), kept as milliseconds since 1970 in value.
 */
public abstract class DbDateTime extends DbValue {
    public long value;

    protected DbDateTime(DbColDesc desc) {
        super(desc);
    }

    public long get() {
        // Gives the field as it is, also when the cell is NULL; toUtilDate returns null in that
        // case instead.
        return value;
    }

    public void set(long millis) {
        value = millis;
        bNull = false;
    }

    public java.util.Date toUtilDate() {
        return bNull ? null : new java.util.Date(value);
    }

    /** The value in a SimpleDateFormat pattern; "" for NULL. */
    public String toFormatString(String pattern) {
        if (bNull) {
            return "";
        }
        // Builds a new formatter on each call and formats in the JVM's default time zone; for
        // example, pattern "HH:mm" gives hours and minutes.
        return new SimpleDateFormat(pattern).format(toUtilDate());
    }

    protected void copyFrom(DbValue other) {
        value = ((DbDateTime) other).value;
    }

    protected int compareSame(DbValue other) {
        return Long.compare(value, ((DbDateTime) other).value);
    }
}
