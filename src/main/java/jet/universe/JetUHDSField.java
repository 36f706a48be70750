/*
 * A field of a hierarchical data source, described by its path, SQL type, and array and attribute
 * flags. Its column description has no precision or scale and is always nullable.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A field of a table of a hierarchical data source: FullName is its path, Format the pattern its
 * text values are read with; Array marks a repeated value and Attribute an attribute.
 */
public class JetUHDSField extends JetUResourceField {

	public JetString fullName;
	public JetNumber sqlType;
	public JetBoolean array;
	public JetBoolean attribute;

	public JetUHDSField() {
		super();
	}

	void init() {
		super.init();
		fullName = new JetString(this, "FullName");
		sqlType = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
		// A flag here, unlike the dimension count that JetUField keeps under the same name.
		array = new JetBoolean(this, "Array", false);
		attribute = new JetBoolean(this, "Attribute", false);
		guiField.set("Standard_DBField");
	}

	public String getFullName() {
		return fullName.get();
	}

	public int getSqlType() {
		return sqlType.get();
	}

	public String getFormat() {
		return format.get();
	}

	public boolean isArray() {
		return array.get();
	}

	public boolean isAttribute() {
		return attribute.get();
	}

	public DbColDesc getColDesc() {
		// Precision and scale are 0 and nullability is fixed at nullable, since these fields store
		// no such properties.
		DbColDesc d = new DbColDesc(getResourceName(), getSqlType(), 0, 0,
				java.sql.ResultSetMetaData.columnNullable);
		addCaseSensitiveInfo(d);
		addEncodingPattern(d);
		return d;
	}
}
