/*
 * Serves a byte array as a Blob with positions counted from 1; a null array becomes an empty one.
 */
package com.mirevo.datatypes;

import com.mirevo.api.datatypes.Blob;

/**
 * A Blob held in memory as a byte array.
 */
public class MirevoBlobBaseBytes implements Blob {
    private final byte[] bytes;

    public MirevoBlobBaseBytes(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public long length() {
        return bytes.length;
    }

    public byte[] getBytes(long pos, int length) {
        int from = (int) pos - 1;
        // Clipped to the bytes left: with 10 bytes, pos 8 and length 5, from is 7 and 3 bytes come
        // back.
        int n = Math.max(0, Math.min(length, bytes.length - from));
        byte[] res = new byte[n];
        System.arraycopy(bytes, from, res, 0, n);
        return res;
    }
}
