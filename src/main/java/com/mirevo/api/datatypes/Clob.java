package com.mirevo.api.datatypes;

/**
 * Character large object of the data service.
 */
public interface Clob {
    long length();

    /** length characters from position pos; the first character is at position 1. */
    String getSubString(long pos, int length);
}
