/*
 * Being unchecked, it can come out of build, which declares no exceptions.
 */
package jet.reportLogic.builder;

/**
 * Thrown by a builder whose arguments can't make an action; it carries the cause.
 */
public class ActionBuilderException extends RuntimeException
{
    public ActionBuilderException(Throwable cause)
    {
        super(cause);
    }
}
