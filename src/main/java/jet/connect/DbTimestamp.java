/*
 * Adds a nanosecond field to DbDateTime's milliseconds. The set methods and copyFrom write both
 * fields together, and getTimestamp reads them together. Comparison uses the milliseconds first,
 * so two values with equal milliseconds are told apart by their nanos.
 */
package jet.connect;

import java.sql.Timestamp;
import java.sql.Types;

/**
 * A date and time (SQL TIMESTAMP). value holds the milliseconds and nanos the nanoseconds of the
 * second; its text form is yyyy-mm-dd hh:mm:ss.fffffffff.
 */
public class DbTimestamp extends DbDateTime {
    public int nanos;

    public DbTimestamp() {
        this(new DbColDesc(null, Types.TIMESTAMP, 0, 0, 2));
    }

    public DbTimestamp(DbColDesc desc) {
        super(desc);
    }

    public int getNanos() {
        return nanos;
    }

    /** Sets the milliseconds; the nanoseconds follow their fraction of a second. */
    public void set(long millis) {
        super.set(millis);
        // floorMod keeps the remainder non-negative: millis 1500 gives 500 and nanos 500,000,000,
        // and millis -1 gives 999 and nanos 999,000,000, the same fraction of a second a Timestamp
        // shows.
        nanos = (int) Math.floorMod(millis, 1000L) * 1000000;
    }

    /** A null timestamp sets NULL. */
    public void set(Timestamp t) {
        if (t == null) {
            // NULL leaves value and nanos as they were.
            bNull = true;
        } else {
            value = t.getTime();
            nanos = t.getNanos();
            bNull = false;
        }
    }

    public Timestamp getTimestamp() {
        if (bNull) {
            return null;
        }
        Timestamp t = new Timestamp(value);
        // setNanos replaces the fraction of a second that the milliseconds gave, so
        // sub-millisecond digits kept in nanos come back.
        t.setNanos(nanos);
        return t;
    }

    protected void copyFrom(DbValue other) {
        super.copyFrom(other);
        nanos = ((DbTimestamp) other).nanos;
    }

    /**
     * Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss with an optional fraction of up to nine digits
     * and throws IllegalArgumentException on other text.
     */
    protected void parse(String text) {
        set(Timestamp.valueOf(text.trim()));
    }

    protected String format() {
        return getTimestamp().toString();
    }

    protected int compareSame(DbValue other) {
        int rs = super.compareSame(other);
        return rs != 0 ? rs : Integer.compare(nanos, ((DbTimestamp) other).nanos);
    }

    public Object getObject() {
        return getTimestamp();
    }
}
