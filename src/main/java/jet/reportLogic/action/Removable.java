/*
 * In OtherObjectAction, remove records the object's index first so undo can reinsert it there.
 */
package jet.reportLogic.action;

/**
 * An atomic action that removes an object from its parent.
 */
public interface Removable
{
    public void remove();
}
