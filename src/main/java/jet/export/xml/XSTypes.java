/*
 * Maps database column types and report property types to built-in XML Schema type names, so
 * exported values can be declared with a matching type. Both methods are stateless lookups, and
 * both fall back to "string" for any code they do not list, so a caller always gets a type name
 * back.
 */
package jet.export.xml;

import java.sql.Types;

/**
 * The XML Schema types (without prefix) that the XML export gives database columns and report
 * properties.
 */
public final class XSTypes
{
	private XSTypes()
	{
	}

	/** The XML Schema type of a column of the java.sql.Types type sqlType. */
	public static String getType(int sqlType)
	{
		// JDBC FLOAT and DOUBLE both give "double", as JDBC FLOAT is double precision; CHAR,
		// VARCHAR, CLOB and any unlisted code reach the default.
		switch( sqlType )
		{
		case Types.BIT:
		case Types.BOOLEAN:
			return "boolean";
		case Types.TINYINT:
			return "byte";
		case Types.SMALLINT:
			return "short";
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.REAL:
			return "float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "double";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "decimal";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.TIMESTAMP:
			return "dateTime";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "base64Binary";
		default:
			return "string";
		}
	}

	/**
	 * The XML Schema type of a property of the given type (JetProperty.getPropType): booleans,
	 * numbers and lengths (in inches) by their kind; colors ("0x" and hex digits, or
	 * "Transparent"), texts, lists, pictures and references as strings.
	 */
	public static String fromPropertyType(int propType)
	{
		// Codes 4 and 5 share "decimal"; unknown codes fall to "string" like texts do.
		switch( propType )
		{
		case 1:
			return "boolean";
		case 4:
		case 5:
			return "decimal";
		default:
			return "string";
		}
	}
}
