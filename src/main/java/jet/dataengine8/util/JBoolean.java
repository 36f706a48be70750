/*
 * Wraps one boolean as a serializable Comparable whose order is false before true, with equals and
 * hashCode matching that order.
 */
package jet.dataengine8.util;

import java.io.Serializable;

/**
 * A boolean value that sorts: false before true, so boolean cells can be grouped and ordered
 * like any other comparable value.
 */
public class JBoolean implements Comparable, Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean value;

    public JBoolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    public int compareTo(Object o) {
        // Casts without a check, so a non-JBoolean throws ClassCastException and null throws
        // NullPointerException. For example, false compared to true gives a negative number.
        return Boolean.compare(value, ((JBoolean) o).value);
    }

    public boolean equals(Object o) {
        // Equal exactly when compareTo gives 0.
        return o instanceof JBoolean && ((JBoolean) o).value == value;
    }

    public int hashCode() {
        return Boolean.hashCode(value);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
