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
		collectReports(this, v);
		return v;
	}

	private static void collectReports(JetUDBTreeNode node, Vector found) {
		Vector ch = node.getChildren();
		for (int i = 0; i < ch.size(); i++) {
			Object o = ch.elementAt(i);
			if (o instanceof JetUReportDoc) {
				found.addElement(o);
			} else if (o instanceof JetUDBTreeNode) {
				collectReports((JetUDBTreeNode) o, found);
			}
		}
	}

	public String getInstancePrefix() {
		return "Folder";
	}
}
