/*
 * Repairs text decoded with the wrong Chinese charset by re-encoding it with one charset and
 * decoding it with the other.
 */
package jet.util;

import java.io.UnsupportedEncodingException;

/**
 * Converts text that was stored in one Chinese encoding but read as another: the characters are
 * written in the from-encoding and read back in the to-encoding.
 */
public class Converter {
    public static final int UNKNOWN = -1;
    public static final int GB2312 = 0;
    public static final int BIG5 = 1;

    /**
     * Indexed by the GB2312 and BIG5 codes, so only codes 0 and 1 name a charset.
     */
    private static final String[] CHARSETS = {"GB2312", "Big5"};

    public static String convertString(String s, int fromEncoding, int toEncoding) {
        // s comes back unchanged for null, equal codes, UNKNOWN or any code out of range.
        if (s == null || fromEncoding == toEncoding || fromEncoding < 0 || toEncoding < 0
                || fromEncoding >= CHARSETS.length || toEncoding >= CHARSETS.length) {
            return s;
        }
        try {
            // Characters GB2312 or Big5 cannot hold become replacement bytes in getBytes, so the
            // round trip loses them; an unsupported charset gives s back.
            return new String(s.getBytes(CHARSETS[fromEncoding]), CHARSETS[toEncoding]);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
