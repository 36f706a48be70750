/*
 * Holds the description of one field that is read, as values set once in the constructor;
 * UFakeHDSTable.appendColumn makes each column and adds it to its table's columns.
 */
package jet.universe.engine;

/**
 * A column of a table of the tree a hierarchical query builds from the fields it reads: the
 * field's mapping name and full (dotted) name, its type, format, and whether it is an array or an
 * attribute, its 1-based position in its table, and whether only a local where condition uses it.
 */
public class UFakeHDSColumn {

	private String name;
	private String fullName;
	private boolean fldInWhere;
	private int sqlType;
	private String format;
	private boolean array;
	private boolean attribute;
	/**
	 * The 1-based position within its table, as the caller gives it; nothing here checks it.
	 */
	private int position;

	/**
	 * Arguments are stored as given, with no checks; their order matches appendColumn's, which
	 * passes them straight through.
	 */
	public UFakeHDSColumn(String name, String fullName, boolean fldInWhere, int sqlType, String format,
			boolean array, boolean attribute, int position) {
		this.name = name;
		this.fullName = fullName;
		this.fldInWhere = fldInWhere;
		this.sqlType = sqlType;
		this.format = format;
		this.array = array;
		this.attribute = attribute;
		this.position = position;
	}

	/** The mapping name of the field. */
	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean isFldInWhere() {
		return fldInWhere;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getFormat() {
		return format;
	}

	public boolean isArray() {
		return array;
	}

	public boolean isAttribute() {
		return attribute;
	}

	public int getPosition() {
		return position;
	}
}
