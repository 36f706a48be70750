/*
 * Every doAction overload ends in doAction(Vector, ReportViewCenter), which stores the actions
 * with their center as a two-element step array. undoAction and redoAction move that same array
 * between the two stacks and set currentRVC from its second element. push appends a step and then
 * trims a stack from index 0 until the stack fits its limit.
 */
package jet.reportLogic.service;

import java.util.Vector;

import jet.reportLogic.action.Action;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * Runs the actions of one report view and keeps them for undo and redo. Each doAction call is one
 * step, whether it runs one action or a list; undoAction takes the last step back and redoAction
 * does the last undone step again. Doing a new step forgets what was undone. At most undoSize steps
 * are kept for undo (the oldest are dropped) and redoSize for redo.
 */
public class ActionManagerForService implements ActionManager
{
    /**
     * Stack limits; a limit of 0 or less keeps no step at all.
     */
    private int undoSize;
    private int redoSize;

    /**
     * Steps, the last on top; a step is {Vector of Action, ReportViewCenter or null}.
     */
    private Vector undoStack = new Vector();
    private Vector redoStack = new Vector();

    /**
     * The view center of the step that was done, undone or redone last.
     */
    private ReportViewCenter currentRVC;

    public ActionManagerForService(int undoSize, int redoSize)
    {
        this.undoSize = undoSize;
        this.redoSize = redoSize;
    }

    public Vector doAction(Action action)
    {
        return doAction(action, null);
    }

    public Vector doAction(Action action, ReportViewCenter center)
    {
        // Wrapped in a one-element Vector so that a single action is stored as a step like any
        // other.
        Vector actions = new Vector(1);
        actions.addElement(action);
        return doAction(actions, center);
    }

    public Vector doAction(Vector actions)
    {
        return doAction(actions, null);
    }

    /**
     * Runs the actions in order as one step and returns the result of the last one, as running
     * them one by one does.
     */
    public Vector doAction(Vector actions, ReportViewCenter center)
    {
        // An empty list returns null and still pushes an empty step. If an action throws, nothing
        // is pushed and the redo stack is kept, though the earlier actions in the list have
        // already run.
        Vector result = null;
        for(int i = 0; i < actions.size(); i++)
            result = ((Action)actions.elementAt(i)).doAction();
        // The caller's actions Vector is stored as it is, so changing it later changes the step.
        push(undoStack, new Object[] {actions, center}, undoSize);
        // After a new step, redoAction returns null until something is undone again.
        redoStack.removeAllElements();
        // A null center, as passed by the overloads without one, also resets currentRVC to null.
        currentRVC = center;
        return result;
    }

    /**
     * Takes the last step back, its actions last first; null when there is nothing to undo.
     */
    public Vector undoAction()
    {
        if(!canUndo())
            return null;
        // Removes the top step, the one most recently done or redone.
        Object step[] = (Object[])undoStack.remove(undoStack.size() - 1);
        Vector actions = (Vector)step[0];
        Vector result = new Vector();
        // Runs the last action first, so with actions A then B, B is undone before A; each undo
        // result is appended to the returned Vector.
        for(int i = actions.size() - 1; i >= 0; i--)
            result.addAll(((Action)actions.elementAt(i)).undo());
        // The same array moves to the redo stack; if redoSize is exceeded, the oldest undone step
        // is lost.
        push(redoStack, step, redoSize);
        currentRVC = (ReportViewCenter)step[1];
        return result;
    }

    /**
     * Does the last undone step again; null when there is nothing to redo.
     */
    public Vector redoAction()
    {
        if(!canRedo())
            return null;
        Object step[] = (Object[])redoStack.remove(redoStack.size() - 1);
        Vector actions = (Vector)step[0];
        Vector result = new Vector();
        // Runs in forward order, the order in which doAction ran them.
        for(int i = 0; i < actions.size(); i++)
            result.addAll(((Action)actions.elementAt(i)).redo());
        // Pushed back onto the undo stack without clearing the redo stack, so further redos stay
        // available.
        push(undoStack, step, undoSize);
        currentRVC = (ReportViewCenter)step[1];
        return result;
    }

    public boolean canUndo()
    {
        return !undoStack.isEmpty();
    }

    public boolean canRedo()
    {
        return !redoStack.isEmpty();
    }

    /**
     * Clears both stacks but leaves currentRVC as it was.
     */
    public void clearStack()
    {
        undoStack.removeAllElements();
        redoStack.removeAllElements();
    }

    public ReportViewCenter getCurrentRVC()
    {
        return currentRVC;
    }

    private static void push(Vector stack, Object step[], int size)
    {
        stack.addElement(step);
        // With a limit of 3, pushing a fourth step drops the step at index 0, the oldest. With a
        // negative limit, the isEmpty test ends the loop once the stack is empty.
        while(stack.size() > size && !stack.isEmpty())
            stack.removeElementAt(0);
    }
}
