/*
 * A checked exception, unlike the UserException failures, that carries only the message it is
 * given.
 */
package jet.exception;

/**
 * Thrown when a parameter value is not valid for its parameter (type, format or range).
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
