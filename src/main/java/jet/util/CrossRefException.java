/*
 * Checked exception carrying a message and the underlying cause.
 */
package jet.util;

/**
 * A failure of the cross-reference store.
 */
public class CrossRefException extends Exception {
    public CrossRefException(String message, Throwable cause) {
        super(message, cause);
    }
}
