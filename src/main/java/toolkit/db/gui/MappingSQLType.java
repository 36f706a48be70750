/*
 * Resolves a type name in two passes, ignoring surrounding spaces and case in both. The first pass
 * checks the short names of NAMES, where each index pairs with the code at the same index of
 * TYPES. The second checks any public static int constant of java.sql.Types with that name.
 */
package toolkit.db.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;

/**
 * Maps the name of a data type, such as a parameter's type (Integer, Number, Currency, String,
 * Boolean, Date, Time, DateTime) or an SQL type name (VARCHAR, DECIMAL ...), to its
 * java.sql.Types code.
 */
public class MappingSQLType {

	/**
	 * Must keep the same length and order as TYPES; a new name needs its code at the same index
	 * there.
	 */
	private static final String[] NAMES = { "Integer", "Number", "Currency", "String", "Boolean",
			"Date", "Time", "DateTime" };

	private static final int[] TYPES = { Types.INTEGER, Types.DOUBLE, Types.DECIMAL,
			Types.VARCHAR, Types.BIT, Types.DATE, Types.TIME, Types.TIMESTAMP };

	/**
	 * The java.sql.Types code of the type name, in any case; Types.OTHER for a name that is none
	 * of them, or null.
	 */
	public static int mapSQLTypeToInt(String typeName) {
		if (typeName == null) {
			return Types.OTHER;
		}
		String name = typeName.trim();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return TYPES[i];
			}
		}
		// This pass is reached only when no short name matched: " numeric " trims to a match with
		// Types.NUMERIC, whereas "Number" already stopped in the first pass at DOUBLE.
		Field[] fields = Types.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == int.class
					&& fields[i].getName().equalsIgnoreCase(name)) {
				try {
					return fields[i].getInt(null);
				} catch (IllegalAccessException e) {
					// A constant that cannot be read ends the search with Types.OTHER rather than
					// an exception.
					break;
				}
			}
		}
		return Types.OTHER;
	}
}
