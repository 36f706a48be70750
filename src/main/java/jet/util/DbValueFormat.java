/*
 * Turns DbValues into display text. format(DbValue) dispatches on the value's kind: it unwraps
 * numbers and date-times to Java objects and sends arrays to the delimited overload. formatObject
 * then applies the pattern's Format only when the object and the format are of the same kind.
 */
package jet.util;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Date;

import jet.connect.DbArray;
import jet.connect.DbDateTime;
import jet.connect.DbNumber;
import jet.connect.DbValue;

/**
 * Formats database values by a pattern: numbers by a decimal pattern, dates and times by a date
 * pattern; other values, and values of another kind than the pattern's, are written as their
 * text. NULL is written as "".
 */
public class DbValueFormat extends ReportFormat {
    private final Format format;

    DbValueFormat(String pattern, Format format) {
        super(pattern);
        this.format = format;
    }

    private String formatObject(Object o) {
        if (o == null) {
            return "";
        }
        // A number under a date pattern, or a date under a decimal pattern, falls through to its
        // plain text.
        if (format instanceof NumberFormat && o instanceof Number) {
            return format.format(o);
        }
        if (format instanceof DateFormat && (o instanceof Date || o instanceof Long)) {
            // A Long is taken as milliseconds since the epoch and wrapped in a Date before
            // formatting.
            return format.format(o instanceof Long ? new Date(((Long) o).longValue()) : o);
        }
        return String.valueOf(o);
    }

    public String format(DbValue value) {
        if (value == null || value.isNull()) {
            return "";
        }
        // Numbers reach the decimal format as BigDecimal.
        if (value instanceof DbNumber) {
            return formatObject(((DbNumber) value).toBigDecimal());
        }
        if (value instanceof DbDateTime) {
            return formatObject(value.getObject());
        }
        if (value instanceof DbArray) {
            // Without an explicit delimiter, array elements are joined with a comma.
            return format(value, ",");
        }
        return value.toString();
    }

    /** An array's elements formatted and joined by the delimiter; any other value as format(). */
    public String format(DbValue value, String delimiter) {
        if (!(value instanceof DbArray)) {
            return format(value);
        }
        Object elements = ((DbArray) value).getValue();
        // An array value that holds no array prints as "".
        if (elements == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, n = Array.getLength(elements); i < n; i++) {
            // A null delimiter joins the elements with nothing between them. Each element is
            // formatted on its own, so a null element prints as "".
            if (i > 0 && delimiter != null) {
                sb.append(delimiter);
            }
            sb.append(formatObject(Array.get(elements, i)));
        }
        return sb.toString();
    }
}
