/*
 * Business-logic node that owns child nodes in a Vector and looks them up by name without regard
 * to case. addChild rejects duplicate names and sets each child's parent, and the removal methods
 * clear that link. isSimilar compares two containers first by their own fields and then by their
 * children, matched by name.
 */
package jet.universe.businesslogic.impl;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.universe.businesslogic.BLContainer;
import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLNode;

public class BLContainerImpl extends BLNodeImpl implements BLContainer,
        JetContainable {

    private Vector children = new Vector();

    public BLNode[] getBLChildren() {
        int length = children.size();

        Enumeration enumeration = children.elements();
        BLNode[] result = new BLNode[length];
        // Copies the children into a new array. Each element is cast to BLNode, so an object added
        // through add that is not a BLNode makes this throw ClassCastException.
        for (int i = 0; enumeration.hasMoreElements(); i++) {
            result[i] = (BLNode) enumeration.nextElement();
        }
        return result;
    }

    public boolean isUsedName(String name) {
        boolean used = false;
        for (Iterator it = children.iterator(); it.hasNext();) {
            BLNode node = (BLNode) it.next();
            // The comparison ignores case: with a child named Sales, isUsedName("SALES") is true.
            if (node.getName().equalsIgnoreCase(name)) {
                used = true;
                break;
            }
        }
        return used;
    }

    public BLNode getChildByName(String name) {
        BLNode result = null;
        for (Iterator it = children.iterator(); it.hasNext();) {
            BLNode node = (BLNode) it.next();

            if (node.getName().equalsIgnoreCase(name)) {
                result = node;
                break;
            }
        }
        return result;
    }

    public BLNode[] removeChildren() {
        // Takes the snapshot before clearing, so the detached nodes can still have their parent
        // reset and be returned.
        BLNode[] result = getBLChildren();

        for (int i = 0; i < result.length; i++) {
            result[i].setBLParent(null);
        }
        this.children.clear();
        return result;
    }

    public BLNode removeChildByName(String name) {
        BLNode result = getChildByName(name);
        // When no child matches, result is null, and removing null leaves the list unchanged.
        this.children.remove(result);
        if (result != null) {
            result.setBLParent(null);
        }
        return result;
    }

    public void addChild(BLNode node) throws BLDupleNameException {
        if (node == null) {
            return;
        }

        // Checked only when assertions are enabled.
        assert (node.getBLParent() == null) : "The node is beloned to "
                + node.getBLParent();

        // The duplicate check runs before the add, so on BLDupleNameException neither the list nor
        // the node's parent changes.
        if (isUsedName(node.getName())) {
            throw new BLDupleNameException(node.getName());
        }
        this.children.add(node);
        node.setBLParent(this);
    }

    public Vector getChildren() {
        return this.children;
    }

    public JetObject add(JetObject o) {
        // Unlike addChild, this has no null check and no duplicate-name check.
        o.setParent(this);
        this.children.add(o);
        return o;
    }

    public JetObject remove(JetObject o) {
        if (o == null) {
            return null;
        }
        return null;
    }

    public void broadcast(JetObject source, int level) {
        if (source == null) {
            return;
        }
    }

    public void clear() {
        this.children.clear();
    }

    public boolean isSimilar(BLNode other) {
        if (!super.isSimilar(other)) {
            return false;
        }
        BLContainer myOther = (BLContainer) other;
        // Casts other to BLContainer, so a node that is not a container but has the same name,
        // comment and type throws ClassCastException here.
        return BLNodeImpl.isSimilar(getBLChildren(), myOther
                .getBLChildren());
    }

}
