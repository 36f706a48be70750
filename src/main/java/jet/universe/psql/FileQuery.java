/*
 * Turns a hand-written statement into SQL in two stages. findReferences scans for references
 * outside single-quoted literals. parseStatement looks each name up and records only the found
 * ones, in positions and in refTable, whose keys are indexes into positions. resolve then copies
 * the text between references and writes each recorded one through sqlOf or as a bind marker.
 * paramValues is keyed by parameter resource, not by name, and parsing adds defaults to it.
 */
package jet.universe.psql;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.formula.ParamDesc;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUUniverse;
import toolkit.db.DbTools;
import toolkit.db.api.SQLMapInfo;

/**
 * An SQL statement written by hand (kept in a file for a file query, or given as a condition).
 * It refers to catalog resources as "@name" and to parameters as ":name" (a name that is not an
 * identifier stands between double quotes). Parsing finds the references outside string
 * literals; resolving writes each as SQL: a parameter as its value, a database field as its
 * column, anything else as it was written.
 */
public class FileQuery {

	/**
	 * Changed by update and setStatement; originalStatement is set only by the constructor.
	 */
	private String statement;
	private String originalStatement;

	public FileQuery(String statement) {
		this.statement = statement;
		this.originalStatement = statement;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String s) {
		statement = s;
	}

	/** The statement as it was first given. */
	public String getOriginalStatement() {
		return originalStatement;
	}

	/** Renames the references to a resource (both "@" and ":" forms) in the statement. */
	public void update(String oldName, String newName) {
		// Two passes, each rescanning the text the previous one produced, so "@Old" and ":Old"
		// both get the new name with their own mark kept.
		statement = rename(rename(statement, oldName, newName, '@'), oldName, newName, ':');
	}

	/**
	 * Only references with this mark and a name equal to oldName, ignoring case, are replaced;
	 * text in literals and other references stay. Null stays null.
	 */
	private static String rename(String s, String oldName, String newName, char mark) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int last = 0;
		Vector refs = findReferences(s);
		for (int i = 0; i < refs.size(); i++) {
			Object[] r = (Object[]) refs.elementAt(i);
			int start = ((Integer) r[0]).intValue(), end = ((Integer) r[1]).intValue();
			if (s.charAt(start) == mark && ((String) r[2]).equalsIgnoreCase(oldName)) {
				// The replacement is the mark plus JetUResourceEntity.qutoedWhenNeed of newName
				// without its first character. It covers the old reference up to end, including a
				// closing double quote.
				sb.append(s, last, start).append(mark).append(quoted(newName));
				last = end;
			}
		}
		return sb.append(s.substring(last)).toString();
	}

	private static String quoted(String name) {
		return JetUResourceEntity.qutoedWhenNeed(name).substring(1);
	}

	/**
	 * The references of the statement, each {start, end, name}, in order; text in string literals
	 * is skipped.
	 */
	static Vector findReferences(String s) {
		Vector refs = new Vector();
		boolean inLiteral = false;
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			// Each single quote flips the literal state, so a doubled quote inside a literal flips
			// twice and stays inside it.
			if (c == '\'') {
				inLiteral = !inLiteral;
				continue;
			}
			if (inLiteral || (c != '@' && c != ':') || i + 1 >= s.length()) {
				continue;
			}
			int end;
			String name;
			// Quoted form: the name runs to the next double quote, and end moves past that quote.
			// For example, @"a b" at 0 gives {0, 5, "a b"}. With no closing quote the mark is
			// skipped.
			if (s.charAt(i + 1) == '"') {
				end = s.indexOf('"', i + 2);
				if (end < 0) {
					continue;
				}
				name = s.substring(i + 2, end);
				end++;
			} else {
				end = i + 1;
				while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_')) {
					end++;
				}
				// No name, or one starting with a digit, is no reference, so ":1" stays as text.
				if (end == i + 1 || Character.isDigit(s.charAt(i + 1))) {
					continue;
				}
				name = s.substring(i + 1, end);
			}
			// Example: in "a=:p1" the mark is at 2 and the run ends at 5, giving {2, 5, "p1"}.
			refs.addElement(new Object[] {Integer.valueOf(i), Integer.valueOf(end), name});
			// Resumes after the reference, so a mark inside a quoted name is not read as another
			// one.
			i = end - 1;
		}
		return refs;
	}

	/**
	 * The full form with a fresh formulas table the caller never sees, and no report user name.
	 */
	public static boolean parseStatement(String stmt, Hashtable paramValues, Hashtable refTable,
			Hashtable statementResources, Vector positions, JetUUniverse universe, String dataSource,
			JetUConnection conn, JetUSupportInfo info, SQLMapInfo sqlMapInfo) {
		return parseStatement(stmt, paramValues, refTable, statementResources, new Hashtable(), positions, universe,
				dataSource, conn, info, sqlMapInfo, null);
	}

	public static boolean parseStatement(String stmt, Hashtable paramValues, Hashtable refTable,
			Hashtable statementResources, Vector positions, JetUUniverse universe, String dataSource,
			JetUConnection conn, JetUSupportInfo info, SQLMapInfo sqlMapInfo, String rptUserName) {
		return parseStatement(stmt, paramValues, refTable, statementResources, new Hashtable(), positions, universe,
				dataSource, conn, info, sqlMapInfo, rptUserName);
	}

	/**
	 * Finds the references of the statement and what they name in the data source. positions
	 * gets each reference's {start, end}; refTable maps its index to the resource;
	 * statementResources maps the upper-case name to it; formulas gets the other resources (not
	 * parameters nor fields) by name; paramValues gets each parameter not yet in it, with its
	 * default value. A reference that names nothing is not recorded: it stays as written.
	 */
	public static boolean parseStatement(String stmt, Hashtable paramValues, Hashtable refTable,
			Hashtable statementResources, Hashtable formulas, Vector positions, JetUUniverse universe,
			String dataSource, JetUConnection conn, JetUSupportInfo info, SQLMapInfo sqlMapInfo, String rptUserName) {
		// False means nothing was recorded; the callers shown then use the statement unchanged.
		if (stmt == null || universe == null) {
			return false;
		}
		Vector refs = findReferences(stmt);
		JetUResourceEntity[] found = new JetUResourceEntity[refs.size()];
		for (int i = 0; i < refs.size(); i++) {
			found[i] = universe.getResourceByName(dataSource, (String) ((Object[]) refs.elementAt(i))[2]);
		}
		for (int i = 0; i < refs.size(); i++) {
			Object[] r = (Object[]) refs.elementAt(i);
			if (found[i] == null) {
				continue;
			}
			// The key is the current size of positions, so both must start in step: resolve reads
			// refTable.get(i) for the i-th position. An unresolved reference takes no index.
			refTable.put(Integer.valueOf(positions.size()), found[i]);
			positions.addElement(new int[] {((Integer) r[0]).intValue(), ((Integer) r[1]).intValue()});
			// Repeated references to one resource keep a single entry.
			statementResources.put(found[i].getResourceNameInUpperCase(), found[i]);
			if (found[i] instanceof JetUParameter) {
				// A value already present, including one the caller put, beats the default, and a
				// null default is stored as "". With null paramValues no defaults are collected.
				if (paramValues != null && !paramValues.containsKey(found[i])) {
					String d = ((JetUParameter) found[i]).getDefaultValue();
					paramValues.put(found[i], d == null ? "" : d);
				}
			} else if (!(found[i] instanceof JetUField)) {
				// Any resource that is neither a parameter nor a field counts as a formula here.
				formulas.put(found[i].getResourceNameInUpperCase(), found[i]);
			}
		}
		return true;
	}

	/** The statement with its recorded references written as SQL (see the class comment). */
	public static String getResolvedStatement(String stmt, Hashtable paramValues, Hashtable refTable,
			Hashtable statementResources, Vector positions, JetUUniverse universe, String dataSource,
			JetUConnection conn, JetUSupportInfo info, SQLMapInfo sqlMapInfo) {
		// No binds, so parameters are written inline as literals. positions and refTable must come
		// from one parseStatement call on this same stmt.
		return resolve(stmt, paramValues, refTable, positions, conn, info, sqlMapInfo, null);
	}

	/** Resolves the statement; with binds, each parameter is a ? whose value binds gets. */
	private static String resolve(String stmt, Hashtable paramValues, Hashtable refTable, Vector positions,
			JetUConnection conn, JetUSupportInfo info, SQLMapInfo sqlMapInfo, Vector binds) {
		StringBuffer sb = new StringBuffer();
		int last = 0;
		// Positions rise and never overlap, as findReferences makes them, so one cursor copies the
		// text between them.
		for (int i = 0; i < positions.size(); i++) {
			int[] p = (int[]) positions.elementAt(i);
			JetUResourceEntity e = (JetUResourceEntity) refTable.get(Integer.valueOf(i));
			sb.append(stmt, last, p[0]);
			if (binds != null && e instanceof JetUParameter) {
				sb.append('?');
				// The bound value is the unquoted text form from value, or null. For example, an
				// integer " 7 " binds "7".
				binds.addElement(value((JetUParameter) e, paramValues == null ? null : paramValues.get(e)));
			} else {
				// An unrecorded entry keeps its written text, mark and quotes included.
				sb.append(e == null ? stmt.substring(p[0], p[1]) : sqlOf(e, stmt.substring(p[0], p[1]), paramValues, info, conn, sqlMapInfo));
			}
			last = p[1];
		}
		return sb.append(stmt.substring(last)).toString();
	}

	/**
	 * The statement resolved as SQL to run, each parameter a ? whose value (a String, or null) is
	 * added to binds in turn; a reference that names nothing stays as written.
	 */
	public static String getBoundStatement(String stmt, Hashtable paramValues, JetUUniverse universe,
			String dataSource, JetUConnection conn, Vector binds) {
		// A null paramValues becomes a private table. A caller's table instead has the defaults
		// added to it.
		Hashtable refTable = new Hashtable();
		Vector positions = new Vector();
		Hashtable values = paramValues == null ? new Hashtable() : paramValues;
		JetUSupportInfo info = conn == null ? null : conn.getSupportInfo();
		// Returns stmt unchanged, and leaves binds alone, when stmt or universe is null.
		if (!parseStatement(stmt, values, refTable, new Hashtable(), positions, universe, dataSource, conn, info, null)) {
			return stmt;
		}
		// With no SQL map info, fields use their catalog table names.
		return resolve(stmt, values, refTable, positions, conn, info, null, binds);
	}

	/** Parses the statement and writes it resolved; a reference that names nothing stays as written. */
	public static String getResolvedStatement(String stmt, Hashtable paramValues, JetUUniverse universe,
			String dataSource, JetUConnection conn, JetUSupportInfo info, SQLMapInfo sqlMapInfo) {
		Hashtable refTable = new Hashtable();
		Vector positions = new Vector();
		Hashtable values = paramValues == null ? new Hashtable() : paramValues;
		if (!parseStatement(stmt, values, refTable, new Hashtable(), positions, universe, dataSource, conn, info,
				sqlMapInfo)) {
			return stmt;
		}
		return getResolvedStatement(stmt, values, refTable, null, positions, universe, dataSource, conn, info, sqlMapInfo);
	}

	private static String sqlOf(JetUResourceEntity e, String written, Hashtable paramValues, JetUSupportInfo info,
			JetUConnection conn, SQLMapInfo sqlMapInfo) {
		// Without support info, the DbTools defaults decide which names get quoted and how.
		String extra = info == null ? DbTools.sExtraNameChar : info.getExtraNameChar();
		String quote = info == null ? DbTools.sQuoteChar : info.getQuoteChar();
		String keywords = info == null ? DbTools.strExtraKeywords : info.getExtraKeywords();
		if (e instanceof JetUParameter) {
			// A parameter missing from paramValues resolves from null and is written as NULL.
			Object v = paramValues == null ? null : paramValues.get(e);
			return literal((JetUParameter) e, v);
		}
		if (e instanceof JetUField) {
			JetUField f = (JetUField) e;
			String table = f.getTableName();
			// An entry that is not a String, or is empty, keeps the catalog table name.
			if (sqlMapInfo != null && f.getTable() != null) {
				Object real = sqlMapInfo.getTabMap().get(f.getTable().getResourceNameInUpperCase());
				if (real instanceof String && ((String) real).length() > 0) {
					table = (String) real;
				}
			}
			String col = DbTools.quotedWhenNeed(f.getFldName(), extra, quote, keywords);
			// For example, table orders and field id give orders.id, each part passed through
			// DbTools.quotedWhenNeed. A field with no table name gives just the column.
			return table == null ? col : DbTools.quotedWhenNeed(table, extra, quote, keywords) + "." + col;
		}
		return written;
	}

	/** A parameter value as an SQL literal: numbers and booleans as they are, other values quoted. */
	private static String literal(JetUParameter p, Object v) {
		String s = value(p, v);
		if (s == null) {
			return "NULL";
		}
		// Type names compare in lower case. For example, an Integer "42" stays 42, while an
		// integer "4x" or a string "42" goes through DbTools.makeSqlString.
		String type = p.getType() == null ? "" : p.getType().toLowerCase();
		// a number or boolean as it is; any other text, of whatever type, only as a quoted string
		return isPlain(type) && s.matches("(?i)[-+]?[0-9.]+(E[-+]?[0-9]+)?|true|false") ? s : DbTools.makeSqlString(s);
	}

	/** A parameter value as text (a text value decoded as ParamDesc reads it back); null for none. */
	private static String value(JetUParameter p, Object v) {
		// A ParamDesc is unwrapped first, so its inner value may still be a DbValue handled next.
		if (v instanceof ParamDesc) {
			v = ((ParamDesc) v).getValue();
		}
		if (v instanceof DbValue) {
			// A null DbValue counts as no value. A DbChar is rebuilt from its raw contents; other
			// DbValues use toString.
			v = ((DbValue) v).isNull() ? null : v instanceof DbChar ? new String(((DbChar) v).getRaw()) : v.toString();
		}
		if (v == null) {
			return null;
		}
		String type = p.getType() == null ? "" : p.getType().toLowerCase();
		// Plain types are trimmed, and blank counts as no value, so "  " for a number gives NULL
		// in literal. Other types keep the text exactly, spaces and empty text included.
		return !isPlain(type) ? v.toString() : v.toString().trim().length() == 0 ? null : v.toString().trim();
	}

	/**
	 * Values of these types are checked against the number pattern in literal; all other non-null
	 * values are always quoted.
	 */
	private static boolean isPlain(String type) {
		return type.equals("integer") || type.equals("number") || type.equals("currency") || type.equals("boolean");
	}
}
