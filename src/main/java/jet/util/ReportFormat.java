/*
 * Chooses display formats for report fields by JDBC SQL type. getOneFormat builds a DecimalFormat
 * for integer and decimal types, or a SimpleDateFormat for date, time and timestamp types, and
 * wraps it with its pattern in a DbValueFormat. getMoreFormat lists the preset patterns a type may
 * be shown with. The three isX tests group the java.sql.Types codes and pick the branch in both
 * methods.
 */
package jet.util;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.connect.DbColDesc;

/**
 * The display formats of report fields by SQL type: the formatter of a pattern (a
 * DbValueFormat), and the patterns offered for a type.
 */
public class ReportFormat {
    private final String pattern;

    protected ReportFormat(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Preset patterns per type group; getMoreFormat hands them out in this order, so the first
     * entry is the usual one.
     */
    private static final String[] INTEGER_FORMATS = {"#,##0", "0", "#,##0.00", "0.00", "0%", "0.00E0"};
    private static final String[] DECIMAL_FORMATS = {"#,##0.00", "0.00", "#,##0", "0", "0.00%", "0.00E0"};
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "MMM d, yyyy", "EEEE, MMMM d, yyyy"};
    private static final String[] TIME_FORMATS = {"HH:mm:ss", "hh:mm:ss a", "HH:mm"};
    private static final String[] TIMESTAMP_FORMATS = {"yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "yyyy-MM-dd"};
    /**
     * Types outside every group get a single empty pattern.
     */
    private static final String[] TEXT_FORMATS = {""};

    static boolean isInteger(int sqlType) {
        return sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER || sqlType == Types.BIGINT;
    }

    static boolean isDecimal(int sqlType) {
        return sqlType == Types.DECIMAL || sqlType == Types.NUMERIC || sqlType == Types.REAL || sqlType == Types.FLOAT
                || sqlType == Types.DOUBLE;
    }

    static boolean isDateTime(int sqlType) {
        return sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP;
    }

    public static DbValueFormat getOneFormat(int sqlType, String pattern, Locale locale) {
        return getOneFormat(sqlType, pattern, locale, null);
    }

    /**
     * The formatter of the pattern for values of the SQL type; null for an empty or invalid
     * number or date pattern (the values are then written as text).
     */
    public static DbValueFormat getOneFormat(int sqlType, String pattern, Locale locale, TimeZone timeZone) {
        // A null locale falls back to the JVM default, which then decides the decimal and grouping
        // signs and the month and day names.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        Format format = null;
        try {
            // For a type in no group, such as VARCHAR, format stays null and a DbValueFormat with
            // no formatter is returned, even for an empty pattern.
            if (isInteger(sqlType) || isDecimal(sqlType)) {
                if (pattern == null || pattern.length() == 0) {
                    return null;
                }
                format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
            } else if (isDateTime(sqlType)) {
                if (pattern == null || pattern.length() == 0) {
                    return null;
                }
                SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
                if (timeZone != null) {
                    f.setTimeZone(timeZone);
                }
                format = f;
            }
        } catch (IllegalArgumentException e) {
            // Both format classes throw IllegalArgumentException for a malformed pattern such as
            // "#,##0.0.0"; that case gives null, as an empty pattern does.
            return null;
        }
        return new DbValueFormat(pattern, format);
    }

    /**
     * The patterns offered for the SQL type, the usual one first. For DECIMAL and NUMERIC
     * columns a scale of 0 puts the whole-number patterns first.
     */
    public static Vector getMoreFormat(int sqlType, int scale) {
        // Only DECIMAL and NUMERIC look at the scale. getMoreFormat(Types.NUMERIC, 0) puts "#,##0"
        // first, while Types.DOUBLE with scale 0 still puts "#,##0.00" first.
        String[] formats = isInteger(sqlType) ? INTEGER_FORMATS
                : isDecimal(sqlType) ? ((sqlType == Types.DECIMAL || sqlType == Types.NUMERIC) && scale == 0 ? INTEGER_FORMATS : DECIMAL_FORMATS)
                : sqlType == Types.DATE ? DATE_FORMATS
                : sqlType == Types.TIME ? TIME_FORMATS
                : sqlType == Types.TIMESTAMP ? TIMESTAMP_FORMATS
                : TEXT_FORMATS;
        // A new Vector is built on each call, so callers may change it without touching the preset
        // arrays.
        Vector v = new Vector(formats.length);
        for (int i = 0; i < formats.length; i++) {
            v.addElement(formats[i]);
        }
        return v;
    }

    /**
     * Takes sqlType and scale from the column description.
     */
    public static Vector getMoreFormat(DbColDesc desc) {
        return getMoreFormat(desc.sqlType, desc.scale);
    }
}
