/*
 * Tree nodes keep their children in an insertion-ordered Vector and find ancestors by walking
 * parent links. Adding a child sets its parent, removing calls beforeRemoved() and then clears the
 * parent, and typed lookups filter the direct children by class. Subclasses build their properties
 * in init(), which the constructor calls.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;

/**
 * A node of the catalog tree below the universe: a database, a connection, a table, a query, a
 * field, a formula ... It holds its child nodes in the order they were added. The properties of a
 * node class are made in its init(), which the constructor calls before any subclass field
 * initializer runs, so property fields are assigned in init() only.
 */
public class JetUDBTreeNode extends JetObject implements JetContainable {

	/**
	 * Set by its initializer before the constructor body calls init(), so it already exists when a
	 * subclass's init() runs.
	 */
	private Vector children = new Vector();

	public JetUDBTreeNode() {
		init();
	}

	/** Makes the properties of the node; each subclass adds its own after super.init(). */
	void init() {
	}

	public Vector getChildren() {
		return children;
	}

	public JetObject add(JetObject child) {
		return add(child, children.size());
	}

	public JetObject add(JetObject child, int index) {
		child.setParent(this);
		// Out-of-range positions are clamped: index -3 inserts first, and index 9 with four
		// children appends at position 4. The same child added twice is held twice.
		children.insertElementAt(child, Math.min(Math.max(index, 0), children.size()));
		return child;
	}

	public JetObject remove(JetObject child) {
		// Only the first occurrence is removed. A child that is not held gets no beforeRemoved()
		// call, and the method returns null.
		if (children.removeElement(child)) {
			child.beforeRemoved();
			child.setParent(null);
			return child;
		}
		return null;
	}

	/** The children that are instances of the given class, in order. */
	public Vector getChildren(Class type) {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (type.isInstance(children.elementAt(i))) {
				v.addElement(children.elementAt(i));
			}
		}
		return v;
	}

	/** The nearest node above (or this node) that is a database, or null. */
	public JetUDatabase getDatabase() {
		Object o = this;
		// The walk starts at this node, so a database finds itself. A node outside any database
		// reaches a null parent and returns null.
		while (o != null && !(o instanceof JetUDatabase)) {
			o = ((JetObject) o).getParent();
		}
		return (JetUDatabase) o;
	}

	/** The universe the node belongs to, or null when it is not in one. */
	public JetUUniverse getUniverse() {
		Object o = this;
		while (o != null && !(o instanceof JetUUniverse)) {
			o = ((JetObject) o).getParent();
		}
		return (JetUUniverse) o;
	}

	/** The name the catalog knows the node by; a node without a name property has its instance name. */
	public String getResourceName() {
		return getInstName();
	}
}
