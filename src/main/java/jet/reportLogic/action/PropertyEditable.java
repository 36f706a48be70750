/*
 * It takes no arguments, so the action must hold the properties before the call.
 */
package jet.reportLogic.action;

/**
 * An atomic action that sets properties of an object.
 */
public interface PropertyEditable
{
    public void editProperties();
}
