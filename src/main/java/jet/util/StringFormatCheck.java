/*
 * Tests text against a regular expression with String.matches, which needs the whole text to
 * match; a null text fails any non-empty format.
 */
package jet.util;

import java.util.regex.PatternSyntaxException;

/**
 * Checks a parameter's text against the parameter's string format, a regular expression that the
 * whole text must match; no format accepts any text.
 */
public class StringFormatCheck {
    public static boolean checkString(String format, String text) {
        if (format == null || format.length() == 0) {
            return true;
        }
        if (text == null) {
            return false;
        }
        try {
            return text.matches(format);
        } catch (PatternSyntaxException e) {
            // A format that is not a valid regular expression is compared as plain text, so "a(b"
            // accepts only "a(b".
            return text.equals(format);
        }
    }
}
