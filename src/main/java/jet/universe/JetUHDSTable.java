/*
 * A table of a hierarchical source, looked up by path. Fields are searched among its direct field
 * children, and tables by a depth-first search of itself and its table children.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetString;

/**
 * A table of a hierarchical data source (an element of an XML document, say): FullName is its path
 * from the root, Attrib tells a table made of attributes. Its fields and sub-tables are children.
 */
public class JetUHDSTable extends JetUQueriable {

	public JetString fullName;
	public JetBoolean attrib;

	public JetUHDSTable() {
		super();
	}

	void init() {
		super.init();
		fullName = new JetString(this, "FullName");
		attrib = new JetBoolean(this, "Attrib", false);
	}

	public String getFullName() {
		return fullName.get();
	}

	public boolean isAttrib() {
		return attrib.get();
	}

	public Vector getFields() {
		return getChildren(JetUHDSField.class);
	}

	/** The field whose full path is path (any case), or null. */
	public JetUHDSField getFieldByPathString(String path) {
		Vector v = getFields();
		// A null path matches nothing. Otherwise the first field whose full path equals it,
		// ignoring case, wins.
		for (int i = 0; path != null && i < v.size(); i++) {
			JetUHDSField f = (JetUHDSField) v.elementAt(i);
			if (path.equalsIgnoreCase(f.getFullName())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * This table or the table below it whose path is path (any case), or null: its full path, or
	 * the path below the root (full path without its first step), as a data set keeps it.
	 */
	public JetUHDSTable findTablebyName(String path) {
		if (path == null) {
			return null;
		}
		String full = getFullName();
		// Example: full name "orders.order.item" also matches "order.item". With no dot, indexOf
		// gives -1, so the substring is the whole name and the second test repeats the first.
		if (path.equalsIgnoreCase(full) || full != null && path.equalsIgnoreCase(full.substring(full.indexOf('.') + 1))) {
			return this;
		}
		Vector v = getChildren(JetUHDSTable.class);
		for (int i = 0; i < v.size(); i++) {
			// Children are searched in order, each with its whole subtree before the next, and the
			// first match is returned.
			JetUHDSTable t = ((JetUHDSTable) v.elementAt(i)).findTablebyName(path);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	public String getInstancePrefix() {
		return "HDSTable";
	}
}
