/*
 * Base for the steps an Action runs, supplying the helpers its subclasses share. checkPos and
 * getObjAtPos turn an object into a path of child indices and back, so a step can find its object
 * by place rather than by reference. getOriginalObject finds an object by instance name instead.
 * exportAction resets and fills exportInfo through the overridable export, and getStyleProps asks
 * the view logic for the properties a style sheet sets on an object.
 */
package jet.reportLogic.action;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.css.JCSSException;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ViewLogic;
import jet.reportset.JetRptReport;

/**
 * One step of an Action. A subclass is set up by one of its prepareTo... methods, which choose
 * actionType, and does its work in doAtomicAction. Objects are recorded by their position under
 * the root (checkPos) so that undo and redo find them again after the tree was rebuilt
 * (getObjAtPos).
 */
public abstract class AtomicAction
{
    /**
     * The kind of work that doAtomicAction does; -1 until a prepareTo... method sets it.
     */
    protected int actionType;

    /**
     * Filled by export: one Vector per exported action, the class name first.
     */
    protected Vector exportInfo = new Vector();

    protected AtomicAction(int actionType)
    {
        this.actionType = actionType;
    }

    /**
     * Does the prepared work and returns the object it worked on.
     */
    protected abstract Object doAtomicAction();

    /**
     * Whether this action undoes and redoes itself through UndoRedoable.
     */
    protected boolean isUndoRedoImplement()
    {
        // This is true for every UndoRedoable unless a subclass overrides it; Action.undo, redo
        // and isUndoable branch on it.
        return this instanceof UndoRedoable;
    }

    /**
     * Adds a description of the prepared action to exportInfo; actions that can't be exported add
     * nothing.
     */
    protected void export()
    {
    }

    /**
     * Returns what export writes for this action.
     */
    Vector exportAction()
    {
        // A fresh Vector on each call keeps a second export from repeating the first one's
        // entries.
        exportInfo = new Vector();
        export();
        return exportInfo;
    }

    /**
     * The indices that lead from the root down to obj: the first is obj's top-most ancestor's
     * index in the root, the last obj's index in its parent. The root itself gives an empty array.
     */
    protected int[] checkPos(JetRptObject obj)
    {
        Vector path = new Vector();
        JetObject child = obj;
        // A null obj gives an empty array, the same path as the root.
        JetContainable parent = child == null ? null : child.getParent();
        while(parent != null)
        {
            // Prepending builds the path root-first. If obj is the second child of a panel that is
            // the root's first child, the path is [1] and then [0, 1]. An obj missing from its
            // parent's list records -1.
            path.insertElementAt(Integer.valueOf(parent.getChildren().indexOf(child)), 0);
            child = (JetObject)parent;
            parent = child.getParent();
        }
        int pos[] = new int[path.size()];
        for(int i = 0; i < pos.length; i++)
            pos[i] = ((Integer)path.elementAt(i)).intValue();
        return pos;
    }

    /**
     * The object that pos (as checkPos gives it) leads to under root; null when pos leads
     * nowhere.
     */
    protected JetRptObject getObjAtPos(JetRptObject root, int pos[])
    {
        JetObject obj = root;
        // A null pos, like an empty one, returns root itself.
        for(int i = 0; pos != null && i < pos.length; i++)
        {
            if(!(obj instanceof JetContainable))
                return null;
            Vector children = ((JetContainable)obj).getChildren();
            // An out-of-range or negative index, such as the -1 checkPos records for a missing
            // child, ends the walk with null.
            if(children == null || pos[i] < 0 || pos[i] >= children.size())
                return null;
            obj = (JetObject)children.elementAt(pos[i]);
        }
        return (JetRptObject)obj;
    }

    /**
     * The object with the same instance name in the report's root tree; obj itself when report
     * is null or no name matches.
     */
    protected Object getOriginalObject(Object report, Object obj)
    {
        if(report == null || !(obj instanceof JetRptObject))
            return obj;
        // report must be a JetRptReport, or this cast throws.
        JetRptObject root = (JetRptObject)JetObject.getRoot((JetRptReport)report);
        JetRptObject original = (JetRptObject)root.nameToObject(((JetRptObject)obj).getInstName());
        return original == null ? obj : original;
    }

    /**
     * The properties (name to value) that the style sheet styleName gives obj; when styleInherit
     * is set, the style sheet of obj's parent is used instead. isURLPath tells that styleName is a
     * URL. No style sheet gives an empty table.
     */
    protected Hashtable getStyleProps(JetRptReport report, JetRptObject obj, String styleName,
                                      boolean styleInherit, boolean isURLPath) throws JCSSException
    {
        ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();
        String style = styleName;
        // Inheritance replaces styleName before the blank test, so a parent with no style sheet
        // gives an empty table even when styleName was set. A parent that isn't a JetRptObject
        // keeps styleName.
        if(styleInherit && obj.getParent() instanceof JetRptObject)
            style = viewLogic.getCSSFileName((JetRptObject)obj.getParent());
        if(style == null || style.trim().length() == 0)
            return new Hashtable();
        if(!isURLPath)
            style = viewLogic.getFullFileName(style);
        if(style == null)
            return new Hashtable();
        return viewLogic.getModifingProperty(obj, style, isURLPath, true);
    }
}
