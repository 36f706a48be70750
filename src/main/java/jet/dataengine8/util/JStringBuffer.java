/*
 * Wraps a StringBuilder that takes chars one at a time, can be emptied in place, and gives its
 * text as a String.
 */
package jet.dataengine8.util;

/**
 * A string buffer that can be emptied and filled again.
 */
public class JStringBuffer {

    private final StringBuilder text = new StringBuilder();

    public JStringBuffer append(char c) {
        text.append(c);
        return this;
    }

    /** Empties the buffer. */
    public void clear() {
        // setLength(0) keeps the builder's capacity for the next fill.
        text.setLength(0);
    }

    public String toString() {
        return text.toString();
    }
}
