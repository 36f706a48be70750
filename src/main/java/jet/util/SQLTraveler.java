/*
 * Scans SQL text once, left to right, and returns a Position for each reference found;
 * URIParameterResolver reuses the same scan for paths.
 */
package jet.util;

import java.util.Vector;

/**
 * Finds the references in an SQL text: a name after '@' or ':' (a parameter, query, formula or
 * other resource), bare or in double quotes (@name, @"a name", :name, :"a name"). Text in single
 * quotes (SQL strings) is passed over.
 */
public class SQLTraveler {
    /** A reference: the name runs from start to end; leader is the text before it ("@", ":\"" ...). */
    public static class Position {
        /**
         * Both are indexes into the scanned text, with end exclusive, so sql.substring(start, end)
         * is the bare name without quotes or leader.
         */
        public final int start;
        public final int end;
        public final String leader;

        Position(int start, int end, String leader) {
            this.start = start;
            this.end = end;
            this.leader = leader;
        }
    }

    /** The references of the text, in order. */
    public static Vector find(String sql) {
        Vector found = new Vector();
        // A null text scans as empty and gives an empty Vector.
        int n = sql == null ? 0 : sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                // Jumps to the closing quote; an unclosed quote ends the scan, so nothing after it
                // is reported.
                int close = sql.indexOf('\'', i + 1);
                i = close < 0 ? n : close;
            } else if ((c == '@' || c == ':') && i + 1 < n) {
                if (sql.charAt(i + 1) == '"') {
                    int close = sql.indexOf('"', i + 2);
                    // Needs at least one character between the quotes. @"" and an unclosed @" are
                    // not references, and the scan goes on from the next character.
                    if (close > i + 2) {
                        found.addElement(new Position(i + 2, close, sql.substring(i, i + 2)));
                        i = close;
                    }
                } else if (Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
                    // In "x = @dept1 + 2" the '@' is at 4, the name runs from 5 to 10 ("dept1"),
                    // and the scan resumes at 10.
                    int end = i + 2;
                    while (end < n && Character.isJavaIdentifierPart(sql.charAt(end))) {
                        end++;
                    }
                    found.addElement(new Position(i + 1, end, String.valueOf(c)));
                    i = end - 1;
                }
            }
        }
        return found;
    }
}
