/*
 * Builds a tree from the top down: add links child and parent both ways, and the getters read
 * children by position.
 */
package util;

import java.util.Vector;

/**
 * A node of a tree: a parent and child nodes in order.
 */
public class Node {

	private Node parent;

	private final Vector children = new Vector();

	/** Adds a child at the end and makes this node its parent. */
	public void add(Node node) {
		// The node is not taken out of a previous parent's list. It would then be listed under
		// both parents, while getParent names only the newest.
		children.addElement(node);
		node.parent = this;
	}

	/** The parent, or null for the root. */
	public Node getParent() {
		return parent;
	}

	public int getNodeCount() {
		return children.size();
	}

	public Node getNode(int index) {
		return (Node) children.elementAt(index);
	}

	/** The children, in order. */
	public Node[] getNodes() {
		Node[] nodes = new Node[children.size()];
		// Returns a copy, so changing the array does not change the tree.
		children.copyInto(nodes);
		return nodes;
	}
}
