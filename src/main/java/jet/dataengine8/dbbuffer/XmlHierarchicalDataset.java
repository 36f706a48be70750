/*
 * Serves the rows and column values of a hierarchical dataset from an XML DOM tree. next walks a
 * table's matching child elements below the current row of its parent table. For each table it
 * keeps the parent node it listed under, the matching elements and a cursor index, and it records
 * that table as currentTable. Every getter then reads from that table's current row. getString
 * resolves a column through the field array registered for the table and feeds all the typed
 * getters, which parse its text and share its wasNull flag. A parent table must be moved before
 * its child tables, so that the child lists the elements under the parent's current row.
 */
package jet.dataengine8.dbbuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

import jet.datasource.JRHierarchicalDataset;
import jet.datasource.JRHierarchicalDatasetMetaData;
import jet.universe.JetUHDSField;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A hierarchical data source read from an XML document. A table is an element path, its full
 * name with '.' between the element names from the document element down ("Regions.Customer");
 * a row of a table is one such element below the current row of its parent table. The columns of
 * a table are its fields, by their full names: the rest of the name after the table's is the path
 * of child elements to the value, whose last step is an attribute for an attribute field and an
 * element's text otherwise.
 */
public class XmlHierarchicalDataset implements JRHierarchicalDataset {

	/**
	 * The root under which the top-level tables are listed; close sets it to null, and after that
	 * no top-level table has rows.
	 */
	private Node document;

	/** Table full name to its fields (JetUHDSField[], a null entry for a column it has not). */
	private final Hashtable columns;

	/** Table full name to its rows {parent row, Vector of elements, Integer current index}. */
	private final Hashtable rows = new Hashtable();

	/**
	 * The table that next moved last; the getters read only its current row.
	 */
	private String currentTable;

	/**
	 * Set by every getString call and by getArray, so a caller can tell a missing value from a
	 * real 0 or false returned by the typed getters.
	 */
	private boolean wasNull = true;

	public XmlHierarchicalDataset(Node document, Hashtable columns) {
		this.document = document;
		this.columns = columns;
	}

	public JRHierarchicalDatasetMetaData getMetaData() {
		return null;
	}

	/** Moves the table to its next row below the current row of its parent table. */
	public boolean next(String table) {
		// A name without '.' is a top-level table under the document; otherwise the parent is the
		// table named by the prefix, whose current row is null before its first or past its last
		// row, and then no children are found.
		int dot = table.lastIndexOf('.');
		Node parent = dot < 0 ? document : current(table.substring(0, dot));
		Object[] r = (Object[]) rows.get(table);
		// The list is rebuilt whenever the parent's current row is a different node (compared by
		// identity), which restarts the child at -1; e.g. once next("Regions") moves to the second
		// Regions element, next("Regions.Customer") lists that element's Customer children afresh.
		if (r == null || r[0] != parent) {
			r = new Object[] { parent, children(parent, table.substring(dot + 1)), new Integer(-1) };
			rows.put(table, r);
		}
		int i = ((Integer) r[2]).intValue();
		// The index stops at size: with two rows it goes from -1 to 0 (true), to 1 (true), to 2
		// (false), and it stays at 2 on later calls, which keep returning false.
		if (i < ((Vector) r[1]).size())
			r[2] = new Integer(++i);
		currentTable = table;
		return i < ((Vector) r[1]).size();
	}

	/** The current row of the table, null before its first and after its last. */
	private Element current(String table) {
		Object[] r = (Object[]) rows.get(table);
		if (r == null)
			return null;
		int i = ((Integer) r[2]).intValue();
		Vector v = (Vector) r[1];
		return i >= 0 && i < v.size() ? (Element) v.elementAt(i) : null;
	}

	/**
	 * Only direct element children with exactly that node name are taken, in document order, not
	 * deeper descendants; a null parent gives an empty list.
	 */
	private static Vector children(Node parent, String name) {
		Vector v = new Vector();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
				v.addElement(n);
		}
		return v;
	}

	/** The text of the column (from 1) of the current row of the table moved last, or null. */
	public String getString(int column) {
		String value = null;
		Element row = currentTable == null ? null : current(currentTable);
		JetUHDSField[] fields = currentTable == null ? null : (JetUHDSField[]) columns.get(currentTable);
		// Columns count from 1; a column past the last field, a null field entry, no current row
		// or no fields for the table all give null.
		JetUHDSField field = row == null || fields == null || column > fields.length ? null : fields[column - 1];
		if (field != null) {
			String name = field.getFullName();
			// The table's own name is cut from the field's full name:
			// "Regions.Customer.Address.City" under table "Regions.Customer" leaves
			// "Address.City". A name without that prefix is used whole.
			if (name.startsWith(currentTable + "."))
				name = name.substring(currentTable.length() + 1);
			String[] steps = name.split("\\.");
			Element e = row;
			// Each step but the last descends to the first child element of that name, and a
			// missing one ends the walk with null; for "Address.City" this reaches the row's first
			// Address child.
			for (int i = 0; e != null && i < steps.length - 1; i++) {
				Vector v = children(e, steps[i]);
				e = v.isEmpty() ? null : (Element) v.elementAt(0);
			}
			String last = steps[steps.length - 1];
			// For an attribute field the last step names an attribute of the reached element, and
			// an absent attribute gives null; otherwise it names a child element whose text
			// content, including all its descendants' text, is the value.
			if (e != null && field.isAttribute()) {
				value = e.hasAttribute(last) ? e.getAttribute(last) : null;
			} else if (e != null) {
				Vector v = children(e, last);
				value = v.isEmpty() ? null : ((Element) v.elementAt(0)).getTextContent();
			}
		}
		wasNull = value == null;
		return value;
	}

	public boolean getBoolean(int column) {
		// Boolean.valueOf is true only for "true" in any case, with no trimming; null and any
		// other text give false.
		return Boolean.valueOf(getString(column)).booleanValue();
	}

	public byte getByte(int column) {
		// Narrowed from getLong, so out-of-range text wraps: "300" gives 44.
		return (byte) getLong(column);
	}

	public byte[] getBytes(int column) {
		String s = getString(column);
		// Encoded with the platform's default charset.
		return s == null ? null : s.getBytes();
	}

	public short getShort(int column) {
		return (short) getLong(column);
	}

	public int getInt(int column) {
		return (int) getLong(column);
	}

	public long getLong(int column) {
		String s = getString(column);
		// A missing value gives 0 with wasNull true; otherwise the text is trimmed and must be a
		// whole number, so "12.5" throws NumberFormatException.
		return s == null ? 0 : Long.parseLong(s.trim());
	}

	public float getFloat(int column) {
		return (float) getDouble(column);
	}

	public double getDouble(int column) {
		String s = getString(column);
		// A missing value gives 0; otherwise the trimmed text is parsed in Java's floating-point
		// syntax, so "1e3" gives 1000.0.
		return s == null ? 0 : Double.parseDouble(s.trim());
	}

	public BigDecimal getBigDecimal(int column) {
		String s = getString(column);
		return s == null ? null : new BigDecimal(s.trim());
	}

	public Date getDate(int column) {
		String s = getString(column);
		// Date.valueOf needs the form yyyy-[m]m-[d]d and throws IllegalArgumentException
		// otherwise; Time.valueOf and Timestamp.valueOf below likewise need hh:mm:ss and
		// yyyy-[m]m-[d]d hh:mm:ss[.f...].
		return s == null ? null : Date.valueOf(s.trim());
	}

	public Time getTime(int column) {
		String s = getString(column);
		return s == null ? null : Time.valueOf(s.trim());
	}

	public Timestamp getTimestamp(int column) {
		String s = getString(column);
		return s == null ? null : Timestamp.valueOf(s.trim());
	}

	/** An XML value is no SQL array. */
	public Array getArray(int column) {
		// wasNull is set so that a caller checking it after this call sees the value as missing.
		wasNull = true;
		return null;
	}

	public InputStream getBinaryStream(int column) {
		byte[] b = getBytes(column);
		// A new stream over the bytes that getBytes returns, or null when the value is missing.
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public boolean wasNull() {
		return wasNull;
	}

	public void close() {
		// With the row lists cleared and the document gone, the next call to next for a top-level
		// table finds no parent and returns false; with currentTable null, getString returns null.
		document = null;
		rows.clear();
		currentTable = null;
	}
}
