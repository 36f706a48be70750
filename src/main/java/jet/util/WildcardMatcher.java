/*
 * Matches names against a '*' and '?' pattern by recursive backtracking. accept first checks
 * whether the entry is a file or a folder, which lets the class serve as a FilenameFilter for
 * File.list.
 */
package jet.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that match a pattern where '*' stands for any run of characters and '?'
 * for one character.
 */
public class WildcardMatcher implements FilenameFilter {
    /** The kind of entries accepted: any, folders only, files only. */
    public static final int ANY = 0;
    public static final int FOLDERS = 1;
    public static final int FILES = 2;

    private final String pattern;
    private final boolean caseSensitive;
    private final int kind;

    public WildcardMatcher(String pattern, boolean caseSensitive) {
        this(pattern, caseSensitive, ANY);
    }

    public WildcardMatcher(String pattern, boolean caseSensitive, int kind) {
        this.caseSensitive = caseSensitive;
        // The pattern is lowered once here; accept lowers each name before matching, but matches()
        // compares the name as given.
        this.pattern = caseSensitive ? pattern : pattern.toLowerCase();
        this.kind = kind;
    }

    public boolean accept(File dir, String name) {
        if (kind != ANY) {
            File f = new File(dir, name);
            // A name that exists as neither a file nor a folder fails both FILES and FOLDERS.
            if (kind == FILES ? !f.isFile() : !f.isDirectory()) {
                return false;
            }
        }
        return matches(caseSensitive ? name : name.toLowerCase());
    }

    public boolean matches(String name) {
        return match(name, 0, 0);
    }

    private boolean match(String s, int si, int pi) {
        while (pi < pattern.length()) {
            char p = pattern.charAt(pi);
            if (p == '*') {
                // Tries the longest rest first: for "*.txt" and "a.txt" the star gives back
                // characters until ".txt" is left at index 1.
                for (int i = s.length(); i >= si; i--) {
                    if (match(s, i, pi + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (si >= s.length() || (p != '?' && p != s.charAt(si))) {
                return false;
            }
            si++;
            pi++;
        }
        // The pattern is used up, so the match holds only if the name is used up too; "a?" rejects
        // "abc".
        return si == s.length();
    }
}
