/*
 * A catalog column described entirely by stored properties, not by reading the database: init
 * creates them with defaults (VARCHAR, precision and scale 0, nullability unknown), and the
 * getters read them back. getColDesc packs them into a DbColDesc.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A query column computed by an SQL expression; its type is the one the database gave the
 * expression when the query was made.
 */
public class JetUCompColQueryField extends JetUQueryField {

	public JetString expression;
	public JetString fieldName;
	public JetNumber sqlType;
	public JetNumber precision;
	public JetNumber scale;
	public JetNumber nullable;

	public JetUCompColQueryField() {
		super();
	}

	void init() {
		super.init();
		expression = new JetString(this, "Expression");
		fieldName = new JetString(this, "FieldName");
		sqlType = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
		precision = new JetNumber(this, "Precision", 0);
		scale = new JetNumber(this, "Scale", 0);
		nullable = new JetNumber(this, "Nullable", java.sql.ResultSetMetaData.columnNullableUnknown);
		guiField.set("Standard_DBField");
	}

	public String getExpression() {
		return expression.get();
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

	public DbColDesc getColDesc() {
		// The descriptor takes the resource name, not FieldName; the inherited helpers then add
		// the case sensitivity and encoding of the connection's rules.
		DbColDesc d = new DbColDesc(getResourceName(), getSqlType(), getPrecision(), getScale(), getNullable());
		addCaseSensitiveInfo(d);
		addEncodingPattern(d);
		return d;
	}
}
