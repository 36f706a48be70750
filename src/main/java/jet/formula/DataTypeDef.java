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

	/**
	 * A NULL value of the kind the type code calls for; an unknown code gives a text value.
	 */
	public static DbValue makeData(int type)
	{
		return DbValue.makeDbValue(DataType.toDbColDesc(type, -1, -1));
	}
}
