/*
 * Copies the text one character at a time and rewrites only those above 127.
 */
package jet.util;

/**
 * Brings the rich text (RTF) of a text object read from a version 0x10009 report file to the
 * current form: the characters beyond ASCII, which that version kept as they are, are written as
 * RTF Unicode escapes (a signed 16-bit number, then '?' for readers without Unicode).
 */
public class convertRTF {
    public static String convert(String rtf) {
        if (rtf == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(rtf.length());
        for (int i = 0; i < rtf.length(); i++) {
            char c = rtf.charAt(i);
            if (c > 127) {
                // The short cast makes characters above 0x7FFF negative: 233 is written as u233?
                // after a backslash, and 65313 as u-223?.
                sb.append("\\u").append((int) (short) c).append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
