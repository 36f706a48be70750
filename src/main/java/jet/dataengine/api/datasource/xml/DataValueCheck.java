/*
 * checkValue picks one test by the node's type. Date and time types with pattern type 1 get a
 * strict parse against the pattern. Boolean accepts a fixed set of words. Numeric types get a
 * decimal parse. Other types, including those mapped to strings and the binary ones, pass
 * unchecked.
 */
package jet.dataengine.api.datasource.xml;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jet.dataengine.api.DSException;

/**
 * Checks that a value written for a node of an XML data source fits the node's type, and, for
 * pattern type 1, the node's date and time pattern. A value that does not fit is refused with
 * DSException 4125 (the type, the value and the pattern as arguments).
 */
final class DataValueCheck {
    private DataValueCheck() {
    }

    static void checkValue(int xsdType, String value, String pattern, int patternType, Locale locale)
            throws DSException {
        String type = XSDTypes.getXSDStrTypeByInt(xsdType);
        boolean ok = true;
        if (patternType == 1 && pattern != null && XSDTypes.isNeedPattern(type)) {
            SimpleDateFormat format = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
            // Non-lenient parsing refuses out-of-range fields, such as month 13, instead of
            // rolling them over.
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            // The parse must consume the whole value, so any text left after a valid date or time
            // makes the check fail.
            ok = format.parse(value, pos) != null && pos.getIndex() == value.length();
        } else if ("boolean".equals(type)) {
            ok = value.equals("true") || value.equals("false") || value.equals("1") || value.equals("0");
        } else if (type != null && XsdToDsDataTypeMap.getBestMatchType(xsdType) != java.sql.Types.VARCHAR
                && !XSDTypes.isNeedPattern(type) && !type.endsWith("Binary")) {
            try {
                new BigDecimal(value.trim());
            } catch (NumberFormatException e) {
                // A failed decimal parse refuses the value, except for float and double, which
                // also accept INF, -INF and NaN.
                ok = !(type.equals("float") || type.equals("double")) ? false : isFloatingWord(value.trim());
            }
        }
        if (!ok) {
            throw new DSException(4125, new Object[] { type, value, pattern });
        }
    }

    private static boolean isFloatingWord(String value) {
        return value.equals("INF") || value.equals("-INF") || value.equals("NaN");
    }
}
