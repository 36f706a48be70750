package toolkit.db;

/**
 * A parameter of a stored procedure as the driver's procedure-column metadata describes it
 * (position, name, column type, SQL type and type name, precision, length, scale, radix,
 * nullability), whether it is given a value, and the value given, as text.
 */
public class ProcParaInfo {

	private final int index;
	private final String name;
	private final int columnType;
	private final int sqlType;
	private final String typeName;
	private final int precision;
	private final int length;
	private final short scale;
	private final short radix;
	private final short nullable;
	private final boolean input;
	private final String remarks;
	private String value;

	public ProcParaInfo(int index, String name, int columnType, int sqlType, String typeName,
			int precision, int length, short scale, short radix, short nullable, boolean input,
			String remarks) {
		this.index = index;
		this.name = name;
		this.columnType = columnType;
		this.sqlType = sqlType;
		this.typeName = typeName;
		this.precision = precision;
		this.length = length;
		this.scale = scale;
		this.radix = radix;
		this.nullable = nullable;
		this.input = input;
		this.remarks = remarks;
	}

	public int getSQLType() {
		return sqlType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String v) {
		value = v;
	}
}
