/*
 * isUndoable and isRedoable tell which of undo and redo fits the action's current state.
 */
package jet.reportLogic.action;

/**
 * An atomic action that can undo what it did and do it again. undo and redo give back the object
 * they worked on; getConverse gives the action that does the opposite, or null.
 */
public interface UndoRedoable
{
    public Object undo();

    public Object redo();

    public AtomicAction getConverse();

    public boolean isUndoable();

    public boolean isRedoable();
}
