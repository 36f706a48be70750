/*
 * Every constructor forwards to JRException; the key-only, key-and-cause and key-and-arguments
 * forms pass null for whatever they lack, so they differ only in which of the three values is
 * filled.
 */
package jet.rptservice.api.exception;

import jet.JRException;

/**
 * The checked exception of a report run: a numeric error key with its arguments and cause, or
 * only the cause it wraps.
 */
public class JRScheduleException extends JRException {

    /**
     * The no-argument form sets no error key here.
     */
    public JRScheduleException() {
    }

    public JRScheduleException(int errorKey) {
        super(errorKey);
    }

    public JRScheduleException(int errorKey, Throwable throwable) {
        super(errorKey, null, throwable);
    }

    public JRScheduleException(int errorKey, Object[] args) {
        super(errorKey, args, null);
    }

    public JRScheduleException(int errorKey, Object[] args, Throwable throwable) {
        super(errorKey, args, throwable);
    }

    public JRScheduleException(Throwable throwable) {
        super(throwable);
    }
}
