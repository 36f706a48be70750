/*
 * A catalog folder that can gather report documents from its whole subtree; collect walks the tree
 * depth-first and gathers nodes of a given type.
 */
package jet.universe;

import java.util.Vector;

/** A folder of the catalog tree that holds other entries (reports, styles, sets of resources). */
public class JetUResourceContainer extends JetUResourceEntity {

	public JetUResourceContainer() {
		super();
	}

	public JetUResourceContainer(String name, String desc) {
		super(name, desc);
	}

	/** The report documents in this folder and the folders below it, in tree order. */
	public Vector getAllReports() {
		Vector v = new Vector();
		collect(this, JetUReportDoc.class, v);
		return v;
	}

	/** The entries of the type below the node, in tree order; the search does not go below one. */
	static void collect(JetUDBTreeNode node, Class type, Vector found) {
		Vector ch = node.getChildren();
		for (int i = 0; i < ch.size(); i++) {
			Object o = ch.elementAt(i);
			// A match is collected and its own children are not searched; any other tree node is
			// searched in child order.
			if (type.isInstance(o)) {
				found.addElement(o);
			} else if (o instanceof JetUDBTreeNode) {
				collect((JetUDBTreeNode) o, type, found);
			}
		}
	}

	public String getInstancePrefix() {
		return "Folder";
	}
}
