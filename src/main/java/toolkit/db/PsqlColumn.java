package toolkit.db;

import toolkit.db.api.SQLMapInfo;

/**
 * A column of a table in a query model: its database name and the description the driver gives
 * of it (SQL type, length, precision, scale, radix, nullability, array dimensions), with the
 * mapping name reports know it by.
 */
public class PsqlColumn {

	public String name;
	public int type;
	public String type_name;
	public int length;
	public int precision;
	public int scale;
	public int radix = 10;
	public int nullable;
	public String remarks;
	public int array;
	public String mappingName;
	protected boolean showMappingName;

	public PsqlColumn() {
	}

	public PsqlColumn(String name, int type, String typeName, int length, int precision, int scale,
			int radix, int nullable, String remarks, int array) {
		this.name = name;
		this.type = type;
		this.type_name = typeName;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.radix = radix;
		this.nullable = nullable;
		this.remarks = remarks;
		this.array = array;
	}

	public String getName() {
		return name;
	}

	/** The name to write in SQL: the real name the map gives the mapping name, else the name. */
	public String getName(SQLMapInfo sqlMapInfo) {
		if (sqlMapInfo != null && mappingName != null) {
			Object real = sqlMapInfo.getColMap().get(mappingName.toUpperCase());
			if (real instanceof String && ((String) real).length() > 0) {
				return (String) real;
			}
		}
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public int getType() {
		return type;
	}

	public int getLength() {
		return length;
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

	public int getArray() {
		return array;
	}

	/** The mapping name, or the column name when the column has none. */
	public String getMappingName() {
		return mappingName == null ? name : mappingName;
	}

	public void setMappingName(String s) {
		mappingName = s;
	}

	public boolean isShowMappingName() {
		return showMappingName;
	}

	public void setShowMappingName(boolean b) {
		showMappingName = b;
	}

	public String toString() {
		return showMappingName ? getMappingName() : name;
	}
}
