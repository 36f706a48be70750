/*
 * Holds an array-typed database value as a Java array plus optional nanosecond parts, and supplies
 * the DbValue hooks for copying, parsing and formatting text, comparison and hashing. getValue and
 * getObject yield null when the value is NULL. Parsing always produces a String[], so a round trip
 * through text turns an int[] or long[] into its text elements.
 */
package jet.connect;

import java.lang.reflect.Array;

/**
 * An array of values of one SQL type (the column descriptor's type, with its array flag set).
 * value is a Java array: long[] for BIGINT, DATE, TIME and TIMESTAMP (milliseconds), int[] for
 * INTEGER, String[] for text, BigDecimal[] for DECIMAL and so on; nanos holds the nanoseconds of
 * TIMESTAMP elements. Its text form is the elements joined by commas in braces.
 */
public class DbArray extends DbValue {
    public Object value;
    public int[] nanos;

    public DbArray(DbColDesc desc) {
        super(desc);
    }

    public Object getValue() {
        return bNull ? null : value;
    }

    public int[] getNanos() {
        return nanos;
    }

    /** Sets the elements (a Java array); null sets NULL. */
    public void set(Object array, int[] nanos) {
        this.value = array;
        this.nanos = nanos;
        // NULL depends on the array alone; nanos are stored even when the array is null.
        bNull = array == null;
    }

    protected void copyFrom(DbValue other) {
        // Both arrays are shared with other, not copied, so changing an element of one changes the
        // other.
        value = ((DbArray) other).value;
        nanos = ((DbArray) other).nanos;
    }

    /** The text form is read back as an array of texts. */
    protected void parse(String text) {
        String t = text.trim();
        if (t.startsWith("{") && t.endsWith("}")) {
            t = t.substring(1, t.length() - 1);
        }
        // The limit -1 keeps trailing empty elements, and elements are not trimmed: "{a, b,}"
        // gives ["a", " b", ""], while "{}" gives an empty array.
        value = t.length() == 0 ? new String[0] : t.split(",", -1);
        nanos = null;
    }

    protected String format() {
        StringBuffer sb = new StringBuffer("{");
        int n = Array.getLength(value);
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Array.get boxes primitive elements, so int[]{1,2} formats as {1,2}; a null element
            // prints as null.
            sb.append(Array.get(value, i));
        }
        return sb.append('}').toString();
    }

    protected int compareSame(DbValue other) {
        // Compares the text forms character by character, so {10} sorts before {9}.
        return format().compareTo(((DbArray) other).format());
    }

    public Object getObject() {
        return getValue();
    }

    public int hashCode() {
        // NULL hashes to 0 without formatting; other values hash by their text form, in line with
        // compareSame.
        return bNull ? 0 : format().hashCode();
    }
}
