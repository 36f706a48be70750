/*
 * Holds the characters of one string in a char array made once by the constructor; null text
 * throws there.
 */
package jet.util;

/**
 * A buffer of text characters.
 */
public class CharBuf {
    private final char[] mainBuf;

    public CharBuf(String text) {
        mainBuf = text.toCharArray();
    }

    /** The characters of the text, exactly as many as it has. */
    public char[] getMainBuf() {
        // Returns the array itself, so writes through it change this buffer.
        return mainBuf;
    }
}
