/*
 * A result column of a file query, stored as properties and turned into a DbColDesc that also
 * carries its column number.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetString;

/** A column of the records of a file query (an SQL statement kept in a file). ColIndex is the 1-based column number in the result. */
public class JetUFileQueryField extends JetUResourceField {

	public JetString fieldName;
	public JetNumber sqlType;
	public JetNumber precision;
	public JetNumber scale;
	public JetNumber nullable;
	public JetNumber colIndex;

	public JetUFileQueryField() {
		super();
	}

	void init() {
		super.init();
		fieldName = new JetString(this, "FieldName");
		sqlType = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
		precision = new JetNumber(this, "Precision", 0);
		scale = new JetNumber(this, "Scale", 0);
		nullable = new JetNumber(this, "Nullable", java.sql.ResultSetMetaData.columnNullableUnknown);
		// The value is 0 until set, which lies below the 1-based column range.
		colIndex = new JetNumber(this, "ColIndex", 0);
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

	public int getColIndex() {
		return colIndex.get();
	}

	public String getTableName() {
		// A file query has no database table, so the query's resource name serves as the table
		// name. A column whose parent is not a file query gets null.
		Object p = getParent();
		return p instanceof JetUFileQuery ? ((JetUFileQuery) p).getResourceName() : null;
	}

	public DbColDesc getColDesc() {
		// The description is named by the resource name and also carries the column number, so
		// ColIndex 3 names the third result column.
		DbColDesc d = new DbColDesc(getResourceName(), getSqlType(), getPrecision(), getScale(), getNullable());
		d.setColIndex(getColIndex());
		addCaseSensitiveInfo(d);
		addEncodingPattern(d);
		return d;
	}
}
