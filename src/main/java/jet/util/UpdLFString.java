/*
 * Rewrites backslash escapes in one pass and copies everything else unchanged.
 */
package jet.util;

/**
 * Turns the escapes of a delimiter as it is typed in a property ("\n", "\r", "\t") into the
 * characters they stand for.
 */
public class UpdLFString {
    public static String getUpdString(String s) {
        // Text without a backslash is returned as the same object.
        if (s == null || s.indexOf('\\') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                // Only n, r and t are escapes: a typed backslash and t become a tab. A backslash
                // before any other character, or at the very end, is kept.
                if (n == 'n' || n == 'r' || n == 't') {
                    sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : '\t');
                    i++;
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
