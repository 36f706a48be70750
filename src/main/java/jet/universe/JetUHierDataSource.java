/*
 * The root table of a hierarchical source, adding its URI and its where formulas. It widens
 * getFields to the fields below the whole source, which also widens the inherited
 * getFieldByPathString lookup.
 */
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
		// Unlike JetUHDSTable.getFields, this does not stop at the direct children.
		JetUResourceContainer.collect(this, JetUHDSField.class, v);
		return v;
	}

	public String getURI() {
		return uri.get();
	}

	/** The where formula of that name (any case), or null. */
	public JetUFormula getWhereFormula(String name) {
		// Only direct children are searched. The first match ignoring case wins, and a null name
		// gives null.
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
