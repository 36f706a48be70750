/*
 * Adds no state or behavior of its own: both constructors pass the error key, the optional
 * arguments and the cause to JRScheduleException, so callers may catch either type.
 */
package jet.rptservice.api.exception;

/**
 * Thrown when a design action is refused as invalid for the report it is asked on; the error key
 * and its arguments tell why.
 */
public class JRInvalidActionException extends JRScheduleException {

    public JRInvalidActionException(int errorKey, Object[] args, Throwable throwable) {
        super(errorKey, args, throwable);
    }

    public JRInvalidActionException(int errorKey, Throwable throwable) {
        super(errorKey, throwable);
    }
}
