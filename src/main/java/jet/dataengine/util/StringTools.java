package jet.dataengine.util;

/**
 * String helpers of the data engine.
 */
public class StringTools {

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    /** Whether the string is null or holds nothing but white space. */
    public static boolean isEmptyStringWithTrim(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Whether the array is null, empty, or holds only empty strings. */
    public static boolean isEmptyStringArray(String[] array) {
        if (array == null) {
            return true;
        }
        for (int i = 0; i < array.length; i++) {
            if (!isEmptyStringWithTrim(array[i])) {
                return false;
            }
        }
        return true;
    }

    /** indexOf that ignores case, starting at fromIndex. */
    public static int indexOf4IngnoreCase(String s, String find, int fromIndex) {
        if (s == null || find == null) {
            return -1;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        int n = find.length();
        for (int i = fromIndex; i + n <= s.length(); i++) {
            if (s.regionMatches(true, i, find, 0, n)) {
                return i;
            }
        }
        return -1;
    }

    /** Replaces every occurrence of find, ignoring case, by replacement. */
    public static String replaceAllIngnoreCase(String s, String find, String replacement) {
        if (s == null || find == null || find.length() == 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int i;
        while ((i = indexOf4IngnoreCase(s, find, start)) >= 0) {
            sb.append(s, start, i).append(replacement);
            start = i + find.length();
        }
        sb.append(s.substring(start));
        return sb.toString();
    }

    /** Removes c from the beginning and from the end of s, where it stands there. */
    public static String removeChar4BeginAndEnd(String s, char c) {
        if (s == null) {
            return null;
        }
        int begin = 0;
        int end = s.length();
        if (end > 0 && s.charAt(0) == c) {
            begin = 1;
        }
        if (end > begin && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(begin, end);
    }

    /** A string value as an SQL string literal: in single quotes, each quote inside doubled. */
    public static String getSQLString4pushdownParser(String value) {
        if (value == null) {
            return "NULL";
        }
        StringBuffer sb = new StringBuffer("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.append('\'').toString();
    }
}
