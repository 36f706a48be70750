/*
 * In the shown actions, doAtomicAction also calls create when nothing has been built yet.
 */
package jet.reportLogic.action;

/**
 * An atomic action that creates a new object; getCreation gives the object made.
 */
public interface Creatable
{
    public void create();

    public Object getCreation();
}
