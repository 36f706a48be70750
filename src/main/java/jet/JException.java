/*
 * Wraps another failure as a checked exception, keeping it as the cause.
 */
package jet;

/**
 * A checked exception that wraps the failure it was made from.
 */
public class JException extends Exception {
    public JException(Throwable cause) {
        super(cause);
    }
}
