/*
 * Splits a string at every occurrence of a whole delimiter string, with pos marking where the next
 * token starts and -1 meaning no token is left; it also serves as an Enumeration. A null text
 * counts as empty.
 */
package com.mirevo.jdbc.txt;

import java.util.Enumeration;

/**
 * Splits a text at a delimiter string (the whole string, not any one of its characters). Unlike
 * java.util.StringTokenizer it keeps empty tokens: "a,,b" at "," gives "a", "" and "b", and an
 * empty text gives no token.
 */
public class StringTokenizer implements Enumeration {
    private final String text;
    private final String delim;
    private int pos;

    public StringTokenizer(String text, String delim) {
        this.text = text == null ? "" : text;
        this.delim = delim;
        // Empty text starts already finished and yields no token at all, while a non-empty text
        // always yields at least one.
        this.pos = this.text.length() == 0 ? -1 : 0;
    }

    public boolean hasMoreTokens() {
        return pos >= 0;
    }

    public String nextToken() {
        if (pos < 0) {
            throw new java.util.NoSuchElementException();
        }
        // A null or empty delimiter never matches, so the rest of the text comes out as one token.
        int end = delim == null || delim.length() == 0 ? -1 : text.indexOf(delim, pos);
        String token;
        if (end < 0) {
            token = text.substring(pos);
            pos = -1;
        } else {
            token = text.substring(pos, end);
            // Skipping the whole delimiter leaves pos at the text's end after a trailing
            // delimiter, so "a," gives "a" and then "".
            pos = end + delim.length();
        }
        return token;
    }

    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public Object nextElement() {
        return nextToken();
    }
}
