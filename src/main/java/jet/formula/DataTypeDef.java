/*
 * Defines the type codes that also index NAMES here and DataType's SQL table, and builds typed
 * NULL values through that table.
 */
package jet.formula;

import jet.connect.DbValue;

/**
 * The data type codes of formulas, variables and parameters, and empty values of them.
 */
public class DataTypeDef
{
	public static final int UNKNOWN = 0;
	public static final int INTEGER = 1;
	public static final int NUMBER = 2;
	public static final int CURRENCY = 3;
	public static final int BOOLEAN = 4;
	public static final int STRING = 5;
	public static final int DATE = 6;
	public static final int TIME = 7;
	public static final int DATETIME = 8;

	/** The parameter type names (see ParamDesc) by code. */
	private static final String[] NAMES = {ParamDesc.TYPE_STRING, ParamDesc.TYPE_INTEGER, ParamDesc.TYPE_NUMBER,
		ParamDesc.TYPE_CURRENCY, ParamDesc.TYPE_BOOLEAN, ParamDesc.TYPE_STRING, ParamDesc.TYPE_DATE, ParamDesc.TYPE_TIME,
		ParamDesc.TYPE_DATETIME};

	/** The type name of a code, such as "Integer" for 1; "String" for an unknown code. */
	public static String toString(int type)
	{
		return type > 0 && type < NAMES.length ? NAMES[type] : ParamDesc.TYPE_STRING;
	}

	/**
	 * A NULL value of the kind the type code calls for; an unknown code gives a text value.
	 */
	public static DbValue makeData(int type)
	{
		// -1 for precision and scale asks for none, as toDbColDesc takes it.
		return DbValue.makeDbValue(DataType.toDbColDesc(type, -1, -1));
	}
}
