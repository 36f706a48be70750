/*
 * Carries either a message or an underlying cause, each passed straight to Exception.
 */
package jet.reportLogic.action;

/**
 * Thrown when an action can't be prepared, built or run.
 */
public class ActionException extends Exception
{
    public ActionException(String message)
    {
        super(message);
    }

    public ActionException(Throwable cause)
    {
        super(cause);
    }
}
