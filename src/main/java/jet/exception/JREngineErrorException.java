/*
 * A marker failure with no message or data of its own.
 */
package jet.exception;

/**
 * Thrown when the engine is asked to run with no valid report.
 */
public class JREngineErrorException extends UserException {
    public JREngineErrorException() {
    }
}
