/*
 * Builds a tree of labelled nodes by hand. The constructor records a parent and insert adds to the
 * child list, but neither links the other side. A caller therefore sets both the node's parent and
 * its entry in the parent's children.
 */
package guitools.tree;

import java.util.Vector;

/**
 * A node of a tree: a text, the object it stands for, a parent and child nodes, and whether the
 * node can be selected.
 */
public class SimpleTreeNode {

	private SimpleTreeNode parent;

	private final String text;

	private final Object data;

	private final Vector subNodes = new Vector();

	private boolean selectable = true;

	public SimpleTreeNode(SimpleTreeNode parent, String text, Object data) {
		this.parent = parent;
		this.text = text;
		this.data = data;
	}

	public String getText() {
		return text;
	}

	public Object getData() {
		return data;
	}

	public SimpleTreeNode getParent() {
		return parent;
	}

	public void setParent(SimpleTreeNode parent) {
		this.parent = parent;
	}

	/** The child nodes, in order; empty for a leaf. */
	public Vector getSubNodes() {
		// Returns the list itself, not a copy, so adding to it changes the tree.
		return subNodes;
	}

	/** Inserts a child at index, or at the end when index is negative or past the end. */
	public void insert(SimpleTreeNode node, int index) {
		// With two children, index 1 puts the node between them and index 5 appends it.
		if (index < 0 || index > subNodes.size()) {
			subNodes.addElement(node);
		} else {
			subNodes.insertElementAt(node, index);
		}
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public String toString() {
		return text;
	}
}
