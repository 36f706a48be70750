/*
 * Carries no error key or cause; its type alone tells the caller that the insert could not be
 * done.
 */
package jet.rptservice.exception;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * Thrown when an action cannot insert the data it was asked to, such as a view that does not fit
 * the data set of the target component.
 */
public class JRSCanNotInsertDataException extends JRScheduleException {

    public JRSCanNotInsertDataException() {
    }
}
