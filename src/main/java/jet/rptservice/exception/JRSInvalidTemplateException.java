/*
 * Built only with an error key, which goes to JRScheduleException; it carries no cause.
 */
package jet.rptservice.exception;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Thrown when a report template holds something the engine cannot run, such as a data set of an
 * unknown style.
 */
public class JRSInvalidTemplateException extends JRScheduleException {

    public JRSInvalidTemplateException(int errorKey) {
        super(errorKey);
    }
}
