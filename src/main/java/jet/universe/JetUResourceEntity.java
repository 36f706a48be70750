/*
 * Base for named catalog entries: it stores the resource name and description, tells media
 * resources by the SQL type of their column description, and writes names as formula references,
 * quoted when needed.
 */
package jet.universe;

import java.sql.Types;

import jet.connect.DbColDesc;
import jet.controls.JetString;

/**
 * A catalog entry that has a resource name (its mapping name, by which reports and formulas refer
 * to it) and a description. Formulas write a reference to a resource as '@' and its name; a name
 * that is not a plain identifier is written between double quotes.
 */
public class JetUResourceEntity extends JetUDBTreeNode {

	public JetString name;
	public JetString desc;

	public JetUResourceEntity() {
		super();
	}

	public JetUResourceEntity(String name, String desc) {
		super();
		this.name.set(name);
		this.desc.set(desc);
	}

	void init() {
		super.init();
		name = new JetString(this, "Name");
		desc = new JetString(this, "Description");
	}

	public String getResourceName() {
		return name.get();
	}

	public void setResourceName(String s) {
		name.set(s);
	}

	public String getResourceNameInUpperCase() {
		String s = name.get();
		// A null name gives null.
		return s == null ? null : s.toUpperCase();
	}

	public String getDesc() {
		return desc.get();
	}

	public void setDesc(String s) {
		desc.set(s);
	}

	/** The column description of the values of the resource; null for an entry that has none. */
	public DbColDesc getColDesc() {
		return null;
	}

	/** True for a resource whose values are binary media (images, sound ...), not text or numbers. */
	public boolean isMediaField() {
		// Entries whose getColDesc gives null, as this base class does, are never media.
		DbColDesc d = getColDesc();
		if (d == null) {
			return false;
		}
		switch (d.sqlType) {
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The reference a formula makes to the name: '@' and the name, with the name between double
	 * quotes when it is not a plain identifier (a letter or '_', then letters, digits and '_').
	 */
	public static String qutoedWhenNeed(String name) {
		// An empty name is not plain. Examples: _x1 gives @_x1, Amount gives @Amount, Order Date
		// gives @"Order Date" and 2nd gives @"2nd"; isLetter accepts letters of any script.
		boolean plain = name.length() > 0
				&& (Character.isLetter(name.charAt(0)) || name.charAt(0) == '_');
		for (int i = 1; plain && i < name.length(); i++) {
			char c = name.charAt(i);
			plain = Character.isLetterOrDigit(c) || c == '_';
		}
		return plain ? "@" + name : "@\"" + name + "\"";
	}

	/** The name as it stands inside double quotes in a formula: each '"' written as '\"'. */
	public static String transferQuote(String name) {
		StringBuffer sb = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only double quotes are escaped, so the name a"b becomes a\"b; a backslash already in
			// the name is copied as it is.
			if (c == '"') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Lists and trees show the resource name.
	 */
	public String toString() {
		return getResourceName();
	}
}
