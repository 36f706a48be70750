/*
 * The shown actions call insert from doAtomicAction for type 2, and their undo removes the object.
 */
package jet.reportLogic.action;

/**
 * An atomic action that inserts an object into its parent.
 */
public interface Insertable
{
    public void insert();
}
