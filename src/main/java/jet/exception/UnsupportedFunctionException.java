/*
 * An unchecked failure, so callers need not declare it.
 */
package jet.exception;

/**
 * Thrown by a property that does not support the operation asked of it.
 */
public class UnsupportedFunctionException extends RuntimeException {
    public UnsupportedFunctionException() {
    }
}
