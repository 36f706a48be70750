/*
 * A value object whose five fields are final and set only by the constructor, with getters and no
 * setters.
 */
package jet.datasource;

/** A column of records a data source gives: its name and SQL type, precision, scale, nullability. */
public class JRColDesc {

	private final String colName;
	private final int sqlType;
	private final int precision;
	private final int scale;
	/**
	 * An int rather than a boolean, so it can hold more than two states.
	 */
	private final int nullable;

	public JRColDesc(String colName, int sqlType, int precision, int scale, int nullable) {
		this.colName = colName;
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
	}

	public String getColName() {
		return colName;
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getNullable() {
		return nullable;
	}
}
