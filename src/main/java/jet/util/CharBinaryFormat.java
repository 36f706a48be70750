/*
 * Applies an X mask to text, character by character. The pattern is trimmed of a trailing "..."
 * once in the constructor, so a pattern must not be null.
 */
package jet.util;

import jet.connect.DbChar;
import jet.connect.DbValue;

/**
 * A mask format for text: each 'X' of the pattern takes the next character of the text, other
 * characters of the pattern are written as they are, and the rest of the text follows (a pattern
 * ending in "..." says so). "XXX-XX-XXXX" writes "123456789" as "123-45-6789".
 */
public class CharBinaryFormat {
    private final String pattern;

    public CharBinaryFormat(String pattern) {
        this.pattern = pattern.endsWith("...") ? pattern.substring(0, pattern.length() - 3) : pattern;
    }

    public String format(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int t = 0;
        // Stops as soon as the text runs out, so pattern literals after the last used X are
        // dropped: "XXX-XX-XXXX" with "12345" gives "123-45".
        for (int i = 0; i < pattern.length() && t < text.length(); i++) {
            char p = pattern.charAt(i);
            sb.append(p == 'X' ? text.charAt(t++) : p);
        }
        // Text beyond the pattern's X places is appended: "XX-X" with "12345" gives "12-345".
        return sb.append(text.substring(t)).toString();
    }

    /** A text value holds its bytes (see ParamDesc): they are decoded as ParamDesc reads them back. */
    public String format(DbValue value) {
        // Null or an SQL null gives "" here, where the String overload gives null; DbChar bytes
        // are decoded with the platform default charset.
        return value == null || value.isNull() ? "" : format(value instanceof DbChar
                ? new String(((DbChar) value).getRaw()) : value.toString());
    }
}
