/*
 * Static helpers that write ints into byte arrays most significant byte first and read them back,
 * one at a time or as an array.
 */
package jet.dataengine8.util.dataswap;

/**
 * Big-endian conversion between ints and bytes, the byte order the cache pages use.
 */
class PoolTools {

    private PoolTools() {
    }

    /** Writes the ints one after the other from offset on, four bytes each. */
    static void int2ByteArray(int[] values, byte[] buf, int offset) {
        for (int i = 0; i < values.length; i++) {
            // The i-th value starts four bytes per int after offset. For example, 258 at offset 8
            // is written as bytes 0, 0, 1, 2 at positions 8 to 11.
            int v = values[i], p = offset + i * 4;
            buf[p] = (byte) (v >> 24);
            buf[p + 1] = (byte) (v >> 16);
            buf[p + 2] = (byte) (v >> 8);
            buf[p + 3] = (byte) v;
        }
    }

    static int byteArray2Int(byte[] buf, int offset) {
        // Masking with 0xff stops sign extension, so a byte of -1 counts as 255. The bytes 0, 0,
        // 1, 2 read back as 258.
        return ((buf[offset] & 0xff) << 24) | ((buf[offset + 1] & 0xff) << 16) | ((buf[offset + 2] & 0xff) << 8)
                | (buf[offset + 3] & 0xff);
    }

    /** Reads length bytes from offset on as length / 4 ints. */
    static int[] byteArray2Int(byte[] buf, int offset, int length) {
        // Integer division drops a tail shorter than four bytes: a length of 10 gives two ints.
        int[] values = new int[length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = byteArray2Int(buf, offset + i * 4);
        }
        return values;
    }
}
