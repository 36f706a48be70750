/*
 * Replaces and splits text by plain substrings; no character has a regular-expression meaning.
 */
package jet.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacing and splitting texts by literal (not pattern) separators.
 */
public class JStringToolKit {
    /** The text with every occurrence of from replaced by to. */
    public static String replaceAll(String s, String from, String to) {
        // An empty from is left alone, since String.replace would insert to between every
        // character; a null to removes each match.
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        return s.replace(from, to == null ? "" : to);
    }

    /** The pieces of the text between the separators (empty pieces kept). */
    public static String[] splitString(String s, String separator) {
        if (s == null) {
            return new String[0];
        }
        List pieces = new ArrayList();
        int start = 0;
        int i;
        // An empty separator skips the loop and gives the whole text as one piece; "a,,b" split by
        // "," gives "a", "" and "b", and a trailing separator leaves a final empty piece.
        while (separator.length() > 0 && (i = s.indexOf(separator, start)) >= 0) {
            pieces.add(s.substring(start, i));
            start = i + separator.length();
        }
        pieces.add(s.substring(start));
        return (String[]) pieces.toArray(new String[pieces.size()]);
    }
}
