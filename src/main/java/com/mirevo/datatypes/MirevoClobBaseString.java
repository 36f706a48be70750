/*
 * Serves a String as a Clob, with positions counted from 1 and null text taken as empty.
 */
package com.mirevo.datatypes;

import com.mirevo.api.datatypes.Clob;

/**
 * A Clob held in memory as a String.
 */
public class MirevoClobBaseString implements Clob {
    private final String text;

    public MirevoClobBaseString(String text) {
        this.text = text == null ? "" : text;
    }

    public long length() {
        return text.length();
    }

    public String getSubString(long pos, int length) {
        int from = (int) pos - 1;
        // The end is clipped to the text: "hello" from position 4 for 10 characters gives "lo".
        return text.substring(from, Math.min(text.length(), from + length));
    }

    public String toString() {
        return text;
    }
}
