/*
 * Two names for one test of whether a string is null or blank.
 */
package jet.util;

/**
 * Tests of texts.
 */
public class StringTools {
    /** Whether the text has nothing but white space (no text counts as such). */
    public static boolean allSpaces(String s) {
        return nullOrAllSpaces(s);
    }

    /** Whether the text is null or has nothing but white space. */
    public static boolean nullOrAllSpaces(String s) {
        // trim drops every character up to U+0020, so control characters count as space but a
        // no-break space does not.
        return s == null || s.trim().length() == 0;
    }
}
