/*
 * Walks a tree with an explicit stack instead of recursion: each level holds the child list being
 * visited and a cursor into it. Children are found by reflection and the lookup is cached per
 * class. A node's children are pushed only when next() is called again after it, which lets
 * skipBranch() drop them simply by forgetting that node.
 */
package jet.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

/**
 * Walks a tree depth-first, parent before children. A node's children are what its public
 * getChildren() gives (a Collection or an array); a node without one is a leaf. next() returns
 * the nodes one by one (the root first unless it is skipped) and null at the end; skipBranch()
 * leaves out the children of the node last returned; getLevel() is that node's depth (root 0).
 */
public class TreeIterater {
    /**
     * Caches, per node class, its public getChildren method or NONE, so a failed lookup is not
     * retried.
     */
    private static final Hashtable childrenMethods = new Hashtable();
    private static final Object NONE = new Object();

    /** Per level: the nodes of that level still to visit, and the index of the next. */
    private final List levels = new ArrayList();
    /**
     * Parallel to levels; each entry is an int[1] so the cursor can be advanced in place.
     */
    private final List positions = new ArrayList();
    /**
     * The node last returned whose children are still to be pushed; null at the start and after
     * skipBranch.
     */
    private Object last;
    private int level = -1;
    private boolean copyChildren;

    public TreeIterater() {
    }

    public TreeIterater(Object root, boolean copyChildren) {
        reset(root, copyChildren);
    }

    /**
     * @param copyChildren whether each child list is copied when the walk reaches it, so that
     *            the tree can change during the walk
     * @param skipRoot whether the walk starts at the root's children
     */
    public TreeIterater(Object root, boolean copyChildren, boolean skipRoot) {
        reset(root, copyChildren);
        // The root is taken and level reset to -1 here; its children still come back at level 1,
        // not 0.
        if (skipRoot && root != null) {
            next();
            level = -1;
        }
    }

    /** Starts a new walk from the root (none if null). */
    public void reset(Object root, boolean copyChildren) {
        this.copyChildren = copyChildren;
        levels.clear();
        positions.clear();
        last = null;
        level = -1;
        if (root != null) {
            List l = new ArrayList(1);
            l.add(root);
            levels.add(l);
            positions.add(new int[1]);
        }
    }

    /** The next node, or null when the walk is done. */
    public Object next() {
        // Expands the node returned before. With root R, children A and B, and A's child C, the
        // calls give R (0), A (1), C (2), B (1), then null.
        if (last != null) {
            List children = children(last);
            if (children != null && children.size() > 0) {
                levels.add(children);
                positions.add(new int[1]);
            }
            last = null;
        }
        while (!levels.isEmpty()) {
            int top = levels.size() - 1;
            List l = (List) levels.get(top);
            int[] pos = (int[]) positions.get(top);
            if (pos[0] < l.size()) {
                last = l.get(pos[0]++);
                level = top;
                return last;
            }
            // An exhausted level is popped, and the level below resumes where its cursor stood.
            levels.remove(top);
            positions.remove(top);
        }
        level = -1;
        return null;
    }

    /** Leaves out the children of the node last returned. */
    public void skipBranch() {
        last = null;
    }

    /** The depth of the node last returned (the root is 0). */
    public int getLevel() {
        return level;
    }

    private List children(Object node) {
        Class cls = node.getClass();
        Object m = childrenMethods.get(cls);
        if (m == null) {
            try {
                // getMethod finds only public methods, inherited ones included; any failure marks
                // the class as having none.
                m = cls.getMethod("getChildren", new Class[0]);
                ((Method) m).setAccessible(true);
            } catch (Exception e) {
                m = NONE;
            }
            childrenMethods.put(cls, m);
        }
        if (m == NONE) {
            return null;
        }
        Object c;
        try {
            c = ((Method) m).invoke(node, new Object[0]);
        } catch (Exception e) {
            // A getChildren call that throws is treated as a leaf.
            return null;
        }
        if (c instanceof Object[]) {
            // Arrays.asList wraps the array without copying it.
            return java.util.Arrays.asList((Object[]) c);
        }
        // Without copyChildren, a List is walked as given, so changing it during the walk changes
        // what is visited. Other collections are always copied, and anything else, null included,
        // makes a leaf.
        if (c instanceof List && !copyChildren) {
            return (List) c;
        }
        return c instanceof Collection ? new ArrayList((Collection) c) : null;
    }
}
