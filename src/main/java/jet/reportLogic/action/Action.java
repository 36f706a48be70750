/*
 * Groups atomic actions into one undoable step. They are kept in a Vector in the order added.
 * doAction and redo walk it forward, and undo walks it backward, so later steps are reversed
 * before the ones they built on. Each pass collects what the actions return into a fresh Vector.
 * isUndoable decides beforehand whether undo can take back every step, and export gathers each
 * action's export description.
 */
package jet.reportLogic.action;

import java.util.Vector;

/**
 * A list of atomic actions that a builder made for one user operation. They run in the order they
 * were added and are undone in the reverse order.
 */
public class Action
{
    private Vector atomicActions = new Vector();

    public Action()
    {
    }

    public void addAtomicAction(AtomicAction atomicAction)
    {
        // A null is dropped, so result positions match the non-null actions added.
        if(atomicAction != null)
            atomicActions.addElement(atomicAction);
    }

    /**
     * Runs every atomic action and returns what each gave back, in order.
     */
    public Vector doAction()
    {
        Vector result = new Vector();
        for(int i = 0; i < atomicActions.size(); i++)
            result.addElement(((AtomicAction)atomicActions.elementAt(i)).doAtomicAction());
        return result;
    }

    /**
     * Takes the atomic actions back, last first: each that undoes itself does so, any other runs
     * its converse when it has one. Returns the objects worked on.
     */
    public Vector undo()
    {
        Vector result = new Vector();
        for(int i = atomicActions.size() - 1; i >= 0; i--)
        {
            AtomicAction action = (AtomicAction)atomicActions.elementAt(i);
            // isUndoRedoImplement is true for every UndoRedoable unless a subclass overrides it,
            // so the converse branch is reached only by such a subclass.
            if(action.isUndoRedoImplement())
            {
                // An action that is not undoable at the moment is passed over and adds nothing to
                // the result.
                if(((UndoRedoable)action).isUndoable())
                    result.addElement(((UndoRedoable)action).undo());
            }
            else if(action instanceof UndoRedoable)
            {
                AtomicAction converse = ((UndoRedoable)action).getConverse();
                if(converse != null)
                    result.addElement(converse.doAtomicAction());
            }
        }
        return result;
    }

    /**
     * Does the undone atomic actions again, first first. Returns the objects worked on.
     */
    public Vector redo()
    {
        Vector result = new Vector();
        for(int i = 0; i < atomicActions.size(); i++)
        {
            AtomicAction action = (AtomicAction)atomicActions.elementAt(i);
            if(action.isUndoRedoImplement())
            {
                if(((UndoRedoable)action).isRedoable())
                    result.addElement(((UndoRedoable)action).redo());
            }
            else if(action instanceof UndoRedoable && ((UndoRedoable)action).getConverse() != null)
                result.addElement(action.doAtomicAction());
        }
        return result;
    }

    /**
     * Whether every atomic action can be taken back.
     */
    public boolean isUndoable()
    {
        for(int i = 0; i < atomicActions.size(); i++)
        {
            AtomicAction action = (AtomicAction)atomicActions.elementAt(i);
            if(!(action instanceof UndoRedoable))
                return false;
            // Two self-undoing actions, the second not undoable, give false; an action with no
            // steps gives true.
            if(action.isUndoRedoImplement() ? !((UndoRedoable)action).isUndoable() : ((UndoRedoable)action).getConverse() == null)
                return false;
        }
        return true;
    }

    /**
     * What each atomic action exports, in order: one Vector per action, its class name first.
     */
    public Vector export()
    {
        Vector result = new Vector();
        for(int i = 0; i < atomicActions.size(); i++)
            result.addAll(((AtomicAction)atomicActions.elementAt(i)).exportAction());
        return result;
    }
}
