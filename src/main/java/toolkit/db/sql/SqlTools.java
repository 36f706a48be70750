/*
 * Strips one level of identifier quoting from a name, and only when the first and last characters
 * form one of the three pairs.
 */
package toolkit.db.sql;

/** Helpers for names as SQL text writes them. */
public class SqlTools {

	/**
	 * The name without the quotes around it: "a b", `a b` or [a b] give a b; a doubled quote
	 * inside a double-quoted name stands for one. A name not quoted is returned as it is.
	 */
	public static String removeQuotes(String name) {
		// Null and one-character names come back as they are, so a lone quote character is not
		// stripped.
		if (name == null || name.length() < 2) {
			return name;
		}
		char first = name.charAt(0), last = name.charAt(name.length() - 1);
		if (first == '"' && last == '"') {
			// Example: "a""b" gives a"b.
			return name.substring(1, name.length() - 1).replace("\"\"", "\"");
		}
		if ((first == '`' && last == '`') || (first == '[' && last == ']')) {
			// Doubled backquotes or brackets inside the name are left as they are.
			return name.substring(1, name.length() - 1);
		}
		return name;
	}
}
