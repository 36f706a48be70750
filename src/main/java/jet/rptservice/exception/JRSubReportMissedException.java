/*
 * Needs both an error key and the earlier failure, and passes both unchanged to
 * JRScheduleException.
 */
package jet.rptservice.exception;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Thrown when the engine of a sub report can't be had because loading its report set failed
 * before; the cause is that earlier failure.
 */
public class JRSubReportMissedException extends JRScheduleException {

    public JRSubReportMissedException(int errorKey, Throwable throwable) {
        super(errorKey, throwable);
    }
}
