/*
 * Holds static text helpers only; the private constructor stops anyone making instances.
 */
package com.mirevo.dom;

/**
 * Text helpers for the CSS object model.
 */
public final class JCSSRuleFactory {

    private JCSSRuleFactory() {
    }

    /**
     * Undoes CSS escapes: a backslash and one to six hex digits (and one whitespace after them)
     * give that character, a backslash and any other character give the character itself.
     */
    public static String unescapeCSSText(String text) {
        // Text with no backslash comes back as the same object, with no copy made.
        if (text == null || text.indexOf('\\') < 0) {
            return text;
        }
        StringBuffer result = new StringBuffer(text.length());
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            // A lone backslash at the very end is kept as it is.
            if (c != '\\' || i + 1 >= length) {
                result.append(c);
                continue;
            }
            int end = i + 1;
            // Reads at most six hex digits after the backslash.
            while (end < length && end - i <= 6 && Character.digit(text.charAt(end), 16) >= 0) {
                end++;
            }
            if (end == i + 1) {
                result.append(text.charAt(i + 1));
                i++;
                continue;
            }
            result.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
            // Trace: "\41 b" reads 41 as 'A' and swallows the space, giving "Ab".
            if (end < length && Character.isWhitespace(text.charAt(end))) {
                end++;
            }
            // Set one short of end because the loop's i++ then moves past the escape.
            i = end - 1;
        }
        return result.toString();
    }
}
