/*
 * Declares the two operations a database value must offer: copying itself and ordering itself
 * against another value.
 */
package jet.util;

/**
 * A database value that can be copied and ordered against another.
 */
public interface DbValueable {
    Object clone();

    /** Negative, zero or positive as this value is less than, equal to or greater than the other. */
    int compareTo(DbValueable other);
}
