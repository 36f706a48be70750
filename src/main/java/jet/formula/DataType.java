/*
 * Translates type codes both ways: toDbColDesc picks one SQL type per code and toDataType groups
 * many SQL types into a code, so the number, boolean, date and time codes survive a round trip.
 */
package jet.formula;

import java.sql.DatabaseMetaData;
import java.sql.Types;

import jet.connect.DbColDesc;

/**
 * Converts between the data type codes of DataTypeDef and SQL types.
 */
public class DataType
{
	/**
	 * Indexed by the DataTypeDef codes, so its order must follow theirs; code 0 and STRING both
	 * map to VARCHAR.
	 */
	private static final int[] SQL_TYPES = {Types.VARCHAR, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BIT,
		Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP};

	/**
	 * A column description of the SQL type of the code (text for an unknown code), with the given
	 * precision and scale (-1 for none).
	 */
	public static DbColDesc toDbColDesc(int type, int precision, int scale)
	{
		// Code 0 fails the test and reaches VARCHAR by the fallback, the same as -1 or 99.
		int sqlType = type > 0 && type < SQL_TYPES.length ? SQL_TYPES[type] : Types.VARCHAR;
		return new DbColDesc(null, sqlType, precision, scale, DatabaseMetaData.columnNullableUnknown);
	}

	/**
	 * The data type code of an SQL type: whole numbers are integers, exact decimals currency,
	 * other numbers number, and anything not a number, boolean, date or time is a string.
	 */
	public static int toDataType(int sqlType)
	{
		switch (sqlType)
		{
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				return DataTypeDef.INTEGER;
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				return DataTypeDef.NUMBER;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return DataTypeDef.CURRENCY;
			case Types.BIT:
			case Types.BOOLEAN:
				return DataTypeDef.BOOLEAN;
			case Types.DATE:
				return DataTypeDef.DATE;
			case Types.TIME:
				return DataTypeDef.TIME;
			case Types.TIMESTAMP:
				return DataTypeDef.DATETIME;
			default:
				return DataTypeDef.STRING;
		}
	}
}
