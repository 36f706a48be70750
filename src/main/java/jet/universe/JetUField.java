/*
 * Describes one database column through stored properties and turns them into a DbColDesc. Its
 * table and connection are found through the parent chain, so a field detached from a table view
 * has neither.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A column of a table or view. FieldName is the column name in the database; SqlType,
 * Precision, Scale and Nullable describe its values as the driver reported them, and Array the
 * number of dimensions of an array column (0 for a plain one).
 */
public class JetUField extends JetUResourceField {

	public JetString fieldName;
	public JetNumber sqlType;
	public JetNumber precision;
	public JetNumber scale;
	public JetNumber nullable;
	public JetNumber array;

	public JetUField() {
		super();
	}

	/**
	 * These defaults stand until the catalog sets the values: VARCHAR, no precision or scale,
	 * unknown nullability, and not an array.
	 */
	void init() {
		super.init();
		fieldName = new JetString(this, "FieldName");
		sqlType = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
		precision = new JetNumber(this, "Precision", 0);
		scale = new JetNumber(this, "Scale", 0);
		nullable = new JetNumber(this, "Nullable", java.sql.ResultSetMetaData.columnNullableUnknown);
		array = new JetNumber(this, "Array", 0);
		guiField.set("Standard_DBField");
	}

	public String getFldName() {
		return fieldName.get();
	}

	public int getSqlType() {
		return sqlType.get();
	}

	public int getPrecision() {
		return precision.get();
	}

	public int getScale() {
		return scale.get();
	}

	public int getNullable() {
		return nullable.get();
	}

	public int getArray() {
		return array.get();
	}

	/** The table or view the field belongs to. */
	public JetUTableView getTable() {
		Object p = getParent();
		// Null when the parent is not a table view, such as when the field has not yet been added
		// to one.
		return p instanceof JetUTableView ? (JetUTableView) p : null;
	}

	/** The database name of the field's table. */
	public String getTableName() {
		JetUTableView t = getTable();
		return t == null ? null : t.getTableName();
	}

	/** The resource name of the connection of the field's table. */
	public String getConnectionName() {
		JetUTableView t = getTable();
		// Either step may be null, and a null passes through to the result.
		JetUConnection c = t == null ? null : t.getConnection();
		return c == null ? null : c.getResourceName();
	}

	public DbColDesc getColDesc() {
		// The column is named by the resource name, not FieldName, so the description matches the
		// mapping name that formulas use. A new description is built on each call, so callers may
		// change it.
		DbColDesc d = new DbColDesc(getResourceName(), getSqlType(), getPrecision(), getScale(), getNullable());
		addCaseSensitiveInfo(d);
		addEncodingPattern(d);
		return d;
	}

	public String getInstancePrefix() {
		return "Field";
	}
}
