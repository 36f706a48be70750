/*
 * Builds the tree as tables are made: each table attaches itself to its parent when it is created,
 * and holds its own columns. Readers split the children in two: getAllCols folds attribute tables
 * into the parent's columns, and getRealTabs lists the rest as branches. e.g. for a table A with
 * column a1, an attribute child B with b1 and a plain child C, A.getAllCols() is [a1, b1] and
 * A.getRealTabs() is [C].
 */
package jet.universe.engine;

import java.util.Vector;

/**
 * A table of the tree a hierarchical query builds from the fields it reads: one node per dotted
 * path of the hierarchical data source's tables, below the node of the shorter path. An
 * attribute table is read with its parent: its columns count among the parent's, and it is no
 * branch of its own.
 */
public class UFakeHDSTable {

	private String name;
	private UFakeHDSTable parent;
	private boolean attrib;
	private Vector cols = new Vector();
	private Vector children = new Vector();

	/** A table of that full name, added as the last child of parent (none for the root). */
	public UFakeHDSTable(String name, UFakeHDSTable parent) {
		this.name = name;
		this.parent = parent;
		if (parent != null)
			parent.children.addElement(this);
	}

	public String getName() {
		return name;
	}

	public UFakeHDSTable getParent() {
		return parent;
	}

	public boolean getAttrib() {
		return attrib;
	}

	/**
	 * The flag is read on every call to getAllCols and getRealTabs, so setting it after the table
	 * is made still moves the table from one group to the other.
	 */
	public void setAttrib(boolean attrib) {
		this.attrib = attrib;
	}

	/** The child tables, in the order they were made. */
	public Vector getChildren() {
		return children;
	}

	/** The table's own columns, in the order they were appended. */
	public Vector getCols() {
		return cols;
	}

	/** The table's own columns, then those of its attribute tables (and theirs), depth first. */
	public Vector getAllCols() {
		Vector all = new Vector(cols);
		// Only attribute children recurse, so an attribute table under a plain child counts toward
		// that child and not toward this table.
		for (int i = 0; i < children.size(); i++) {
			UFakeHDSTable t = (UFakeHDSTable) children.elementAt(i);
			if (t.attrib)
				all.addAll(t.getAllCols());
		}
		return all;
	}

	/** The child tables that are branches of their own: those that are no attribute tables. */
	public Vector getRealTabs() {
		Vector real = new Vector();
		for (int i = 0; i < children.size(); i++) {
			UFakeHDSTable t = (UFakeHDSTable) children.elementAt(i);
			if (!t.attrib)
				real.addElement(t);
		}
		return real;
	}

	public UFakeHDSColumn appendColumn(String name, String fullName, boolean fldInWhere, int sqlType, String format,
			boolean array, boolean attribute, int position) {
		UFakeHDSColumn c = new UFakeHDSColumn(name, fullName, fldInWhere, sqlType, format, array, attribute, position);
		cols.addElement(c);
		return c;
	}

	public String toString() {
		return name;
	}
}
