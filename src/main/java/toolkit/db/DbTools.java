/*
 * Static helpers for SQL text. Name quoting checks a name's characters and then looks the name up
 * in KEYWORDS. The reference scanners share firstReference, which walks a buffer, skips
 * single-quoted literals and consumes the buffer up to each reference it returns, so callers loop
 * until it gives null. The remaining helpers are small lookups and joins with no shared state.
 */
package toolkit.db;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Helpers for writing and reading SQL text: quoting of identifiers, string literals, and the
 * references a statement makes to catalog names ("@name", "@\"name\"") and to parameters
 * (":name", ":\"name\"").
 */
public class DbTools {

	/** Characters beside letters, digits and '_' that may stand in an unquoted name. */
	public static final String sExtraNameChar = "";
	/** Quote around a name that needs it, when the database names none. */
	public static final String sQuoteChar = "\"";
	/** Words beside the SQL-92 reserved words that must be quoted as names, comma separated. */
	public static final String strExtraKeywords = "";

	/** Patterns (java.text.SimpleDateFormat) of date, time and timestamp values given as text. */
	public static final String DEF_DATE_FORMAT = "yyyy-MM-dd";
	public static final String DEF_TIME_FORMAT = "HH:mm:ss";
	public static final String DEF_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Start of the URLs of the driver com.mirevo.jdbc.obj.ObjectDriver. */
	public static final String OBJECT_PROTOCOL = "jdbc:mirevo:obj";

	/** Names of the special fields, as isSpecialField numbers them. */
	private static final String[] SPECIAL_FIELDS = { "User Name", "Modified Date", "Modified Time",
			"Print Date", "Print Time" };

	/**
	 * Every word, the first and last included, is enclosed in commas, so looking up ",WORD,"
	 * matches whole words only: ADDRESS does not match ADD.
	 */
	private static final String KEYWORDS = ",ABSOLUTE,ACTION,ADD,ALL,ALLOCATE,ALTER,AND,ANY,ARE,AS,ASC,"
			+ "ASSERTION,AT,AUTHORIZATION,AVG,BEGIN,BETWEEN,BIT,BIT_LENGTH,BOTH,BY,CASCADE,CASCADED,CASE,"
			+ "CAST,CATALOG,CHAR,CHARACTER,CHAR_LENGTH,CHARACTER_LENGTH,CHECK,CLOSE,COALESCE,COLLATE,"
			+ "COLLATION,COLUMN,COMMIT,CONNECT,CONNECTION,CONSTRAINT,CONSTRAINTS,CONTINUE,CONVERT,"
			+ "CORRESPONDING,COUNT,CREATE,CROSS,CURRENT,CURRENT_DATE,CURRENT_TIME,CURRENT_TIMESTAMP,"
			+ "CURRENT_USER,CURSOR,DATE,DAY,DEALLOCATE,DEC,DECIMAL,DECLARE,DEFAULT,DEFERRABLE,DEFERRED,"
			+ "DELETE,DESC,DESCRIBE,DESCRIPTOR,DIAGNOSTICS,DISCONNECT,DISTINCT,DOMAIN,DOUBLE,DROP,ELSE,END,"
			+ "END-EXEC,ESCAPE,EXCEPT,EXCEPTION,EXEC,EXECUTE,EXISTS,EXTERNAL,EXTRACT,FALSE,FETCH,FIRST,"
			+ "FLOAT,FOR,FOREIGN,FOUND,FROM,FULL,GET,GLOBAL,GO,GOTO,GRANT,GROUP,HAVING,HOUR,IDENTITY,"
			+ "IMMEDIATE,IN,INDICATOR,INITIALLY,INNER,INPUT,INSENSITIVE,INSERT,INT,INTEGER,INTERSECT,"
			+ "INTERVAL,INTO,IS,ISOLATION,JOIN,KEY,LANGUAGE,LAST,LEADING,LEFT,LEVEL,LIKE,LOCAL,LOWER,"
			+ "MATCH,MAX,MIN,MINUTE,MODULE,MONTH,NAMES,NATIONAL,NATURAL,NCHAR,NEXT,NO,NOT,NULL,NULLIF,"
			+ "NUMERIC,OCTET_LENGTH,OF,ON,ONLY,OPEN,OPTION,OR,ORDER,OUTER,OUTPUT,OVERLAPS,PAD,PARTIAL,"
			+ "POSITION,PRECISION,PREPARE,PRESERVE,PRIMARY,PRIOR,PRIVILEGES,PROCEDURE,PUBLIC,READ,REAL,"
			+ "REFERENCES,RELATIVE,RESTRICT,REVOKE,RIGHT,ROLLBACK,ROWS,SCHEMA,SCROLL,SECOND,SECTION,"
			+ "SELECT,SESSION,SESSION_USER,SET,SIZE,SMALLINT,SOME,SPACE,SQL,SQLCODE,SQLERROR,SQLSTATE,"
			+ "SUBSTRING,SUM,SYSTEM_USER,TABLE,TEMPORARY,THEN,TIME,TIMESTAMP,TIMEZONE_HOUR,"
			+ "TIMEZONE_MINUTE,TO,TRAILING,TRANSACTION,TRANSLATE,TRANSLATION,TRIM,TRUE,UNION,UNIQUE,"
			+ "UNKNOWN,UPDATE,UPPER,USAGE,USER,USING,VALUE,VALUES,VARCHAR,VARYING,VIEW,WHEN,WHENEVER,"
			+ "WHERE,WITH,WORK,WRITE,YEAR,ZONE,";

	/**
	 * Returns the name as it must be written in a statement: unchanged when it is a plain name,
	 * else between quoteChar, with a quoteChar inside doubled. A plain name starts with a letter,
	 * goes on with letters, digits, '_' and the characters of extraNameChar, and is neither an
	 * SQL-92 reserved word nor one of extraKeyWords (comma separated, any case). A name already
	 * quoted, an empty one, and any name when quoteChar is empty or blank (the database quotes
	 * nothing) are returned as they are.
	 */
	public static String quotedWhenNeed(String name, String extraNameChar, String quoteChar,
			String extraKeyWords) {
		if (name == null || name.length() == 0 || quoteChar == null
				|| quoteChar.trim().length() == 0) {
			return name;
		}
		// The length check keeps a lone quote character from passing as a quoted name; e.g. with
		// quoteChar '"', the name '"' does not start with a letter, gets its quote doubled and
		// comes back as four quotes.
		if (name.length() > 1 && name.startsWith(quoteChar) && name.endsWith(quoteChar)) {
			return name;
		}
		if (!needsQuotes(name, extraNameChar, extraKeyWords)) {
			return name;
		}
		StringBuffer sb = new StringBuffer(name.length() + 2).append(quoteChar);
		int from = 0, at;
		// Doubles each quoteChar inside the name, e.g. my"col becomes "my""col"; from advances
		// past the whole quoteChar, so a quote of several characters is handled too.
		while ((at = name.indexOf(quoteChar, from)) >= 0) {
			sb.append(name, from, at).append(quoteChar).append(quoteChar);
			from = at + quoteChar.length();
		}
		return sb.append(name.substring(from)).append(quoteChar).toString();
	}

	private static boolean needsQuotes(String name, String extraNameChar, String extraKeyWords) {
		// The first character is tested on its own because a digit or '_' may follow a letter but
		// not lead, so _id and 2col get quoted.
		if (!Character.isLetter(name.charAt(0))) {
			return true;
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_'
					&& (extraNameChar == null || extraNameChar.indexOf(c) < 0)) {
				return true;
			}
		}
		// Reached only when every character passed, so a plain-looking name such as order is still
		// quoted here because ",ORDER," is in KEYWORDS.
		String word = "," + name.toUpperCase() + ",";
		if (KEYWORDS.indexOf(word) >= 0) {
			return true;
		}
		if (extraKeyWords != null) {
			// Spaces are dropped, so a list written "foo, bar" is matched as ",FOO,BAR,".
			String extra = "," + extraKeyWords.toUpperCase().replace(" ", "") + ",";
			return extra.indexOf(word) >= 0;
		}
		return false;
	}

	/** The text as an SQL string literal: between single quotes, with each quote inside doubled. */
	public static String makeSqlString(String str) {
		// Null gives the bare keyword NULL, not a quoted string; otherwise O'Brien becomes
		// 'O''Brien'.
		if (str == null) {
			return "NULL";
		}
		return "'" + str.replace("'", "''") + "'";
	}

	/** Prints each exception of the chain with its state and vendor code. */
	public static void printSQLExceptionMessage(SQLException ex) {
		// Follows getNextException, so every chained exception is printed, not only the first.
		for (SQLException e = ex; e != null; e = e.getNextException()) {
			System.err.println("SQLException: " + e.getMessage());
			System.err.println("SQLState: " + e.getSQLState());
			System.err.println("ErrorCode: " + e.getErrorCode());
		}
	}

	/** A new vector with the elements of v1, then those of v2; either may be null. */
	public static Vector concatVectors(Vector v1, Vector v2) {
		Vector v = new Vector();
		if (v1 != null) {
			v.addAll(v1);
		}
		if (v2 != null) {
			v.addAll(v2);
		}
		return v;
	}

	/** True when both are null, or both are the same name in any case. */
	public static boolean isStringSame(String s1, String s2) {
		// equalsIgnoreCase gives false for null, so a null and a non-null never count as the same.
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}

	/** True when the URL is one of the object driver (com.mirevo.jdbc.obj.ObjectDriver). */
	public static boolean isMirevoObjProtocal(String url) {
		return url != null && url.toLowerCase().startsWith(OBJECT_PROTOCOL);
	}

	/**
	 * The kind of database its product name tells, for the SQL forms that differ: 1 SQL Server or
	 * Sybase ('+' joins strings), 2 Access ('+', dates through cdate), 4 Excel through the same
	 * engine as Access (dates through cdate), 0 any other.
	 */
	public static int isWhichDB(String productName) {
		if (productName == null) {
			return 0;
		}
		// The checks run in order and the first match decides, so a name holding two of the tested
		// words gets the earlier number.
		String p = productName.toUpperCase();
		if (p.indexOf("SQL SERVER") >= 0 || p.indexOf("SYBASE") >= 0 || p.indexOf("ADAPTIVE SERVER") >= 0) {
			return 1;
		}
		if (p.indexOf("ACCESS") >= 0) {
			return 2;
		}
		if (p.indexOf("EXCEL") >= 0) {
			return 4;
		}
		return 0;
	}

	/** The number of the special field of that name (any case), or -1 when it is none. */
	public static int isSpecialField(String name) {
		for (int i = 0; i < SPECIAL_FIELDS.length; i++) {
			// equalsIgnoreCase is called on the table entry, so a null name matches nothing and
			// gives -1; "print date" gives 3.
			if (SPECIAL_FIELDS[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Joins AND conditions, stored four entries each (logic, left, operator, right), into one
	 * expression; the parts that are there are separated by one space.
	 */
	public static String convertToAndExpressionString(Vector andExpression) {
		StringBuffer sb = new StringBuffer();
		// A null vector yields "". Null and blank entries are skipped and each part is trimmed, so
		// ("AND", "a", "=", " 1 ") gives "AND a = 1", and a missing logic entry gives "a = 1".
		for (int i = 0; andExpression != null && i < andExpression.size(); i++) {
			Object part = andExpression.elementAt(i);
			if (part == null || part.toString().trim().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part.toString().trim());
		}
		return sb.toString();
	}

	/**
	 * The catalog names a raw statement refers to, "@name" or "@\"name\"", each once, in the order
	 * they first appear; text in string literals is skipped.
	 */
	public static Vector getMappingNamesInRawSql(String sql) {
		Vector names = new Vector();
		if (sql == null) {
			return names;
		}
		// Works on a copy because firstReference consumes its buffer; e.g. "select * from @t,
		// @\"my t\" where x = '@n' or @t.y" yields t, then my t, skipping the literal and the
		// repeat.
		StringBuffer sb = new StringBuffer(sql);
		String name;
		while ((name = firstReference(sb, null, '@')) != null) {
			if (!names.contains(name)) {
				names.addElement(name);
			}
		}
		return names;
	}

	/**
	 * Finds the first parameter reference (":name" or ":\"name\"") in sb, outside string literals.
	 * The text before it is appended to before, and sb is cut to what follows the reference, so
	 * calling again finds the next one. Returns the name, or null (and sb emptied into before)
	 * when there is none.
	 */
	public static String getFirstParameterNameInString(StringBuffer sb, StringBuffer before) {
		// Passes ':' as the mark. E.g. sb "a=:x and b=:y" gives x, with before "a=" and sb " and
		// b=:y"; a second call gives y, and a third gives null, leaving before "a= and b=" with
		// the names removed.
		return firstReference(sb, before, ':');
	}

	private static String firstReference(StringBuffer sb, StringBuffer before, char mark) {
		int len = sb.length();
		boolean inLiteral = false;
		for (int i = 0; i < len; i++) {
			char c = sb.charAt(i);
			// Each single quote toggles the literal state, so a doubled quote inside a literal
			// toggles twice and the literal continues.
			if (c == '\'') {
				inLiteral = !inLiteral;
				continue;
			}
			// A mark as the last character has no name after it and is skipped.
			if (inLiteral || c != mark || i + 1 >= len) {
				continue;
			}
			int start = i + 1, end;
			String name;
			if (sb.charAt(start) == '"') {
				end = sb.indexOf("\"", start + 1);
				// With no closing double quote, the mark is treated as plain text and the scan
				// goes on.
				if (end < 0) {
					continue;
				}
				name = sb.substring(start + 1, end);
				end++;
			} else {
				end = start;
				while (end < len && (Character.isLetterOrDigit(sb.charAt(end)) || sb.charAt(end) == '_')) {
					end++;
				}
				// An empty name, or one starting with a digit, is not a reference, so "::" and a
				// time such as 10:30 are left in the text.
				if (end == start || Character.isDigit(sb.charAt(start))) {
					continue;
				}
				name = sb.substring(start, end);
			}
			if (before != null) {
				// before gets the text up to the mark, and the mark and name are deleted from sb,
				// so the next call starts right after the reference.
				before.append(sb, 0, i);
			}
			sb.delete(0, end);
			return name;
		}
		if (before != null) {
			before.append(sb);
		}
		// With no reference left, sb is emptied, so a caller's loop ends.
		sb.setLength(0);
		return null;
	}
}
