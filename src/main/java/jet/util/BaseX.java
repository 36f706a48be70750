/*
 * decode ignores its argument and returns null for any input, so callers receive no bytes.
 */
package jet.util;

/**
 * The text form of 47-character licence keys. The key encoding is hidden by the product and is
 * not part of this program, so no such key is decoded: decode gives null, and the key is refused.
 */
public class BaseX {
    public static byte[] decode(byte[] key) {
        return null;
    }
}
