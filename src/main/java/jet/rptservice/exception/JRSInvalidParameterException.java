/*
 * Each constructor passes its error key, arguments and cause unchanged to JRScheduleException. The
 * no-argument form carries none of them.
 */
package jet.rptservice.exception;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Thrown by the report services when a caller passes an unknown id, name or value.
 */
public class JRSInvalidParameterException extends JRScheduleException {

    public JRSInvalidParameterException() {
    }

    public JRSInvalidParameterException(int errorKey) {
        super(errorKey);
    }

    public JRSInvalidParameterException(int errorKey, Object[] args, Throwable throwable) {
        super(errorKey, args, throwable);
    }

    public JRSInvalidParameterException(Throwable throwable) {
        super(throwable);
    }
}
