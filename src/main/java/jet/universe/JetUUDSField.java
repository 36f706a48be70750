/*
 * Describes one column of a user data source's records. The column's name, SQL type, precision,
 * scale, nullability and position are stored properties, and getColDesc turns them into a
 * DbColDesc with the connection's case and encoding rules added.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetString;

/** A column of the records of a user data source; ColIndex is its 1-based number. */
public class JetUUDSField extends JetUResourceField {

	public JetString colName;
	public JetNumber sqlType;
	public JetNumber precision;
	public JetNumber scale;
	public JetNumber nullable;
	public JetNumber colIndex;

	public JetUUDSField() {
		super();
	}

	/**
	 * Until set, a column counts as VARCHAR with unknown nullability, zero precision, scale and
	 * index, and is shown as a standard database field.
	 */
	void init() {
		super.init();
		colName = new JetString(this, "ColName");
		sqlType = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
		precision = new JetNumber(this, "Precision", 0);
		scale = new JetNumber(this, "Scale", 0);
		nullable = new JetNumber(this, "Nullable", java.sql.ResultSetMetaData.columnNullableUnknown);
		colIndex = new JetNumber(this, "ColIndex", 0);
		guiField.set("Standard_DBField");
	}

	public String getFldName() {
		return colName.get();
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

	public int getColIndex() {
		return colIndex.get();
	}

	/** The resource name of the user data source the column belongs to. */
	public String getTableName() {
		// Null when the parent is not a user data source.
		Object p = getParent();
		return p instanceof JetUUserDataSource ? ((JetUUserDataSource) p).getResourceName() : null;
	}

	public DbColDesc getColDesc() {
		// The description uses the resource name, not ColName.
		DbColDesc d = new DbColDesc(getResourceName(), getSqlType(), getPrecision(), getScale(), getNullable());
		d.setColIndex(getColIndex());
		addCaseSensitiveInfo(d);
		addEncodingPattern(d);
		return d;
	}
}
