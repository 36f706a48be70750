/*
 * Signals a missing record and carries no message or data of its own.
 */
package jet.exception;

/**
 * Thrown when a value is asked of a record that does not exist (no previous record).
 */
public class NoRecordsFoundException extends UserException {
    public NoRecordsFoundException() {
    }
}
