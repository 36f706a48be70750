package com.mirevo.api.datatypes;

/**
 * Binary large object of the data service.
 */
public interface Blob {
    long length();

    /** length bytes from position pos; the first byte is at position 1. */
    byte[] getBytes(long pos, int length);
}
