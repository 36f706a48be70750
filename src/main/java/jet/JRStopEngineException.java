/*
 * A subtype of JRException, so a catch of JRException also catches a stop. The no-argument form
 * has key 0 and no message.
 */
package jet;

/**
 * Thrown when a running engine is stopped (by a user's stop or by an error that ends the run).
 */
public class JRStopEngineException extends JRException {
    public JRStopEngineException() {
    }

    public JRStopEngineException(int errorKey, Object[] args, Throwable throwable) {
        super(errorKey, args, throwable);
    }
}
