package jet.universe;

import java.util.Vector;

import jet.controls.JetString;

/**
 * A hierarchical data source (an XML document): the root table, read from URI, with its where
 * formulas as children.
 */
public class JetUHierDataSource extends JetUHDSTable {

	public JetString uri;

	public JetUHierDataSource() {
		super();
	}

	void init() {
		super.init();
		uri = new JetString(this, "URI");
	}

	/** The fields of every table of the source: a report on it can use each of them. */
	public Vector getFields() {
		Vector v = new Vector();
		collectFields(this, v);
		return v;
	}

	private static void collectFields(JetUHDSTable t, Vector v) {
		Vector children = t.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof JetUHDSField) {
				v.addElement(o);
			} else if (o instanceof JetUHDSTable) {
				collectFields((JetUHDSTable) o, v);
			}
		}
	}

	public String getURI() {
		return uri.get();
	}

	/** The where formula of that name (any case), or null. */
	public JetUFormula getWhereFormula(String name) {
		Vector v = getChildren(JetUHDSWhereFormula.class);
		for (int i = 0; name != null && i < v.size(); i++) {
			JetUFormula f = (JetUFormula) v.elementAt(i);
			if (name.equalsIgnoreCase(f.getResourceName())) {
				return f;
			}
		}
		return null;
	}

	public String getInstancePrefix() {
		return "HierDataSource";
	}
}
