/*
 * Every public getResultSet funnels into either columnValues, which builds a SELECT over one
 * table, or importValues, which resolves a parameter's import SQL. Both then go to run, which
 * reads the rows into one or two Vectors. columnValues quotes and qualifies names using the
 * connection's support info and QualifiedNamePattern, and appends the condition from
 * securityCondition. The RLS context and recordsToDisplay are instance state kept across calls, so
 * setRLSContext, unsetRLSContext and setRecordsToDisplay must come before the query they should
 * affect.
 */
package jet.universe;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.cs.jacl.SecurityData;
import jet.formula.ParamDesc;
import jet.server.api.SecurityContext;
import jet.universe.psql.FileQuery;
import jet.util.RLSTools;
import toolkit.db.DbTools;
import toolkit.db.PsqlQuery;
import toolkit.db.gui.JdbcDatabase;

/**
 * Fetches the value lists of parameters bound to a column: the values of a field of a data
 * source (distinct or not), or the rows of the parameter's import SQL. The result is an array of
 * the values, as text in the parameter's default form, and, when display columns or a format are
 * given, the values to show. A record-level security context, when set, restricts the rows to
 * those the user's policy in that security entry lets through.
 */
public class DataCollection {

	/**
	 * DbTools' default patterns, used by text() whatever date, time and timestamp formats the
	 * connection itself holds.
	 */
	private static final String DATE = DbTools.DEF_DATE_FORMAT;
	private static final String TIME = DbTools.DEF_TIME_FORMAT;
	private static final String TIMESTAMP = DbTools.DEF_TIMESTAMP_FORMAT;

	/**
	 * A null or empty securityEntry switches filtering off; the other three fields choose how
	 * PermissionManager is built.
	 */
	private String securityEntry;
	private String user;
	private SecurityContext securityContext;
	private SecurityData securityData;
	/**
	 * Any value of 0 or below means no limit, because run calls setMaxRows only for a positive
	 * value.
	 */
	private int recordsToDisplay = -1;

	public DataCollection() {
	}

	/** Rows are restricted by the user's policy in the data source's security entry of that name. */
	public void setRLSContext(String securityEntry, String user, SecurityContext securityContext,
			SecurityData securityData) {
		this.securityEntry = securityEntry;
		this.user = user;
		this.securityContext = securityContext;
		this.securityData = securityData;
	}

	public void unsetRLSContext() {
		securityEntry = null;
		user = null;
		securityContext = null;
		securityData = null;
	}

	/** At most that many rows are read; -1 for all. */
	public void setRecordsToDisplay(int records) {
		recordsToDisplay = records;
	}

	/** The values of the field column of the data source, on the catalog's connection. */
	public Vector[] getResultSet(JetUUniverse universe, String dsName, String column, Vector columns,
			boolean distinct, String format) throws SQLException, ClassNotFoundException {
		// When there is no catalog connection or support info, the DbTools defaults are used and
		// pattern 0 writes bare table names; the null database makes run use the catalog's JDBC
		// connection.
		JetUConnection c = connectionOf(universe, dsName);
		JetUSupportInfo info = c == null ? null : c.getSupportInfo();
		return columnValues(null, universe, dsName, info == null ? DbTools.sExtraNameChar : info.getExtraNameChar(),
				info == null ? DbTools.strExtraKeywords : info.getExtraKeywords(),
				info == null ? DbTools.sQuoteChar : info.getQuoteChar(), c == null ? 0 : c.getQualifiedNamePattern(),
				column, toArray(columns), distinct, format, null);
	}

	/**
	 * The distinct values of the field of that mapping name, for a value list of a business view
	 * element; a qualified mapping name is resolved the same way as a plain one.
	 */
	public Vector[] getResultSet(JetUUniverse universe, String dsName, String mappingName, Vector columns,
			boolean isBlQualifyName) throws SQLException, ClassNotFoundException {
		// Delegates with distinct set and no format, on the catalog's connection.
		return getResultSet(universe, dsName, mappingName, columns, true, null);
	}

	/** The values of the field column of the data source, on the given database. */
	public Vector[] getResultSet(JdbcDatabase jd, String extraNameChar, String extraKeywords, String quoteChar,
			int qualifiedNamePattern, JetUUniverse universe, String dsName, String column, Vector columns,
			boolean distinct, String format) throws SQLException, ClassNotFoundException {
		return columnValues(jd, universe, dsName, extraNameChar, extraKeywords, quoteChar, qualifiedNamePattern,
				column, toArray(columns), distinct, format, null);
	}

	/**
	 * On the given database: the rows of the parameter's import SQL when useImportSql is set and it
	 * has one (its references resolved with the values of params), else the values of the field
	 * column.
	 */
	public Vector[] getResultSet(JdbcDatabase jd, String extraNameChar, String extraKeywords, String quoteChar,
			int qualifiedNamePattern, JetUUniverse universe, String dsName, String column, String[] columns,
			boolean distinct, String format, boolean useImportSql, ParamDesc pd, Hashtable params)
			throws SQLException, ClassNotFoundException {
		// An import SQL made only of blanks counts as none, so the field column is queried
		// instead.
		String sql = pd == null ? null : pd.getImportSql();
		if (useImportSql && sql != null && sql.trim().length() > 0) {
			return importValues(jd, universe, dsName, sql, format, params);
		}
		return columnValues(jd, universe, dsName, extraNameChar, extraKeywords, quoteChar, qualifiedNamePattern,
				column, columns, distinct, format, params);
	}

	/** As above on the catalog's connection of the parameter's data source. */
	public Vector[] getResultSet(JetUUniverse universe, ParamDesc pd, Hashtable params)
			throws SQLException, ClassNotFoundException {
		// pd is dereferenced here, so it must not be null, and the import SQL is used whenever
		// present, with no flag to turn it off.
		String sql = pd.getImportSql();
		if (sql != null && sql.trim().length() > 0) {
			return importValues(null, universe, pd.getDataSource(), sql, pd.getFormat(), params);
		}
		JetUConnection c = connectionOf(universe, pd.getDataSource());
		JetUSupportInfo info = c == null ? null : c.getSupportInfo();
		return columnValues(null, universe, pd.getDataSource(),
				info == null ? DbTools.sExtraNameChar : info.getExtraNameChar(),
				info == null ? DbTools.strExtraKeywords : info.getExtraKeywords(),
				info == null ? DbTools.sQuoteChar : info.getQuoteChar(), c == null ? 0 : c.getQualifiedNamePattern(),
				pd.getColumn(), toArray(pd.getColumns()), pd.isDistinct(), pd.getFormat(), params);
	}

	/**
	 * A null Vector gives an empty array, meaning no display columns; each element must be a
	 * String or the cast fails.
	 */
	private static String[] toArray(Vector v) {
		String[] a = new String[v == null ? 0 : v.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = (String) v.elementAt(i);
		}
		return a;
	}

	/**
	 * Gives null when the universe is null or does not know the data source.
	 */
	private static JetUConnection connectionOf(JetUUniverse universe, String dsName) {
		JetUDatabase db = universe == null ? null : universe.getDatabase(dsName);
		return db == null ? null : db.getConnection();
	}

	/** The SQL of a field: its table written by the pattern, then its column, both quoted when needed. */
	private static String columnSql(JetUUniverse universe, String dsName, String mappingName, String extraNameChar,
			String extraKeywords, String quoteChar, int pattern) throws SQLException {
		// Only a JetUField that has a table qualifies; an unknown name or another kind of resource
		// ends the query with SQLException.
		JetUResourceEntity e = universe == null ? null : universe.getResourceByName(dsName, mappingName);
		if (!(e instanceof JetUField) || ((JetUField) e).getTable() == null) {
			throw new SQLException("Cannot find the column of " + mappingName + " in " + dsName);
		}
		JetUField f = (JetUField) e;
		JetUTableView t = f.getTable();
		return tableSql(t, extraNameChar, extraKeywords, quoteChar, pattern) + "."
				+ DbTools.quotedWhenNeed(f.getFldName(), extraNameChar, quoteChar, extraKeywords);
	}

	private static String tableSql(JetUTableView t, String extraNameChar, String extraKeywords, String quoteChar,
			int pattern) {
		StringBuffer sb = new StringBuffer();
		// Pattern 0 writes the bare table, 1 adds the owner, and 2 or more adds the qualifier too,
		// each only when non-empty: qualifier C, owner S, table T with pattern 2 gives C.S.T
		// before quoting.
		if (pattern >= 2 && t.getQualifier() != null && t.getQualifier().length() > 0) {
			sb.append(DbTools.quotedWhenNeed(t.getQualifier(), extraNameChar, quoteChar, extraKeywords)).append('.');
		}
		if (pattern >= 1 && t.getOwner() != null && t.getOwner().length() > 0) {
			sb.append(DbTools.quotedWhenNeed(t.getOwner(), extraNameChar, quoteChar, extraKeywords)).append('.');
		}
		return sb.append(DbTools.quotedWhenNeed(t.getTableName(), extraNameChar, quoteChar, extraKeywords)).toString();
	}

	private Vector[] columnValues(JdbcDatabase jd, JetUUniverse universe, String dsName, String extraNameChar,
			String extraKeywords, String quoteChar, int pattern, String column, String[] columns, boolean distinct,
			String format, Hashtable params) throws SQLException, ClassNotFoundException {
		JetUResourceEntity e = universe == null ? null : universe.getResourceByName(dsName, column);
		if (!(e instanceof JetUField) || ((JetUField) e).getTable() == null) {
			throw new SQLException("Cannot find the column of " + column + " in " + dsName);
		}
		// The FROM clause names only this table, so the display columns must be fields of the same
		// table for the SELECT to be valid.
		JetUTableView table = ((JetUField) e).getTable();
		StringBuffer sql = new StringBuffer("SELECT ");
		if (distinct) {
			sql.append("DISTINCT ");
		}
		sql.append(columnSql(universe, dsName, column, extraNameChar, extraKeywords, quoteChar, pattern));
		for (int i = 0; i < columns.length; i++) {
			sql.append(", ").append(columnSql(universe, dsName, columns[i], extraNameChar, extraKeywords, quoteChar,
					pattern));
		}
		sql.append(" FROM ").append(tableSql(table, extraNameChar, extraKeywords, quoteChar, pattern));
		// Collects, in order, the values for the ? markers that the security condition brings in.
		Vector binds = new Vector();
		String where = securityCondition(universe, dsName, params, binds);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		// shown is true only when display columns were given; with none, format alone decides the
		// shown values.
		return run(jd, universe, dsName, sql.toString(), binds, columns.length > 0, format);
	}

	private Vector[] importValues(JdbcDatabase jd, JetUUniverse universe, String dsName, String sql, String format,
			Hashtable params) throws SQLException, ClassNotFoundException {
		Vector binds = new Vector();
		// resolve appends to binds the values of the parameters it replaces with markers, in
		// statement order.
		String stmt = resolve(universe, dsName, sql, params, binds);
		return run(jd, universe, dsName, stmt, binds, true, format);
	}

	/** The statement with its references written as SQL, each parameter a ? whose value binds gets. */
	private static String resolve(JetUUniverse universe, String dsName, String stmt, Hashtable params, Vector binds) {
		// With an unknown data source the statement comes back unchanged and binds stays empty.
		JetUDatabase db = universe == null ? null : universe.getDatabase(dsName);
		if (db == null) {
			return stmt;
		}
		Hashtable values = new Hashtable();
		if (params != null) {
			// Only ParamDesc entries count; each is matched by name to a catalog parameter and
			// passes its string value, and names the catalog does not know are dropped.
			for (Enumeration e = params.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof ParamDesc) {
					JetUParameter p = db.getParameterByResourceName(((ParamDesc) o).getName());
					if (p != null) {
						values.put(p, ((ParamDesc) o).getStrValue());
					}
				}
			}
		}
		JetUConnection c = db.getConnection();
		return FileQuery.getBoundStatement(stmt, values, universe, dsName, c, binds);
	}

	/** The condition of the user's record-level policy in the security entry, or null for none. */
	private String securityCondition(JetUUniverse universe, String dsName, Hashtable params, Vector binds) {
		if (securityEntry == null || securityEntry.length() == 0) {
			return null;
		}
		JetUDatabase db = universe.getDatabase(dsName);
		if (db == null) {
			return null;
		}
		try {
			// With no user but a SecurityContext, the permissions come from that context;
			// otherwise they come from the user name and SecurityData.
			PermissionManager pm = user == null && securityContext != null
					? new PermissionManager(db, securityEntry, securityContext)
					: new PermissionManager(db, user, securityEntry, securityData);
			// An entry with no valid record-level security, or a policy with no groups, leaves the
			// rows unfiltered.
			if (!pm.isValidRLS()) {
				return null;
			}
			JetPolicy policy = pm.getRLSPolicy();
			Vector groups = RLSTools.mergeSCGroups(policy);
			if (groups.size() == 0) {
				return null;
			}
			// Parentheses keep the merged groups one term after WHERE; their references resolve
			// into the same binds, so marker order matches.
			return "(" + resolve(universe, dsName, PsqlQuery.getStringOfWPGroups(groups), params, binds) + ")";
		} catch (Exception e) {
			// a security entry that cannot be read lets no row through
			return "1 = 0";
		}
	}

	/**
	 * Runs the query; the first column gives the values, and with shown set the other columns
	 * (joined by a space), or the first formatted by format, give the values to show.
	 */
	private Vector[] run(JdbcDatabase jd, JetUUniverse universe, String dsName, String sql, Vector binds,
			boolean shown, String format) throws SQLException, ClassNotFoundException {
		Connection conn;
		// A given JdbcDatabase is connected here and always disconnected in finally; otherwise the
		// catalog's connection must be a JetUJDBCConnection.
		if (jd != null) {
			if (!jd.connect()) {
				throw new SQLException("Cannot connect to " + jd.getUrl());
			}
			conn = jd.getConnection();
		} else {
			JetUConnection c = connectionOf(universe, dsName);
			if (!(c instanceof JetUJDBCConnection)) {
				throw new SQLException("No JDBC connection for " + dsName);
			}
			conn = ((JetUJDBCConnection) c).connect();
		}
		boolean hasFormat = format != null && format.trim().length() > 0;
		Vector values = new Vector();
		Vector show = new Vector();
		PreparedStatement st = conn.prepareStatement(sql);
		try {
			// JDBC markers are 1-based, so element i binds marker i+1, in the order resolve added
			// them.
			for (int i = 0; i < binds.size(); i++) {
				st.setObject(i + 1, binds.elementAt(i));
			}
			if (recordsToDisplay > 0) {
				st.setMaxRows(recordsToDisplay);
			}
			ResultSet rs = st.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			// The first column's SQL type lets formatted treat DATE and TIMESTAMP columns as dates
			// even when the driver returns another object.
			int type = rs.getMetaData().getColumnType(1);
			while (rs.next()) {
				Object v = rs.getObject(1);
				values.addElement(text(v));
				// Columns 2 to n, joined by single spaces, form the shown value: "Smith" and
				// "John" in columns 2 and 3 give "Smith John". A null column appears as "null",
				// because appending a null String writes that.
				if (cols > 1 && shown) {
					StringBuffer sb = new StringBuffer();
					for (int i = 2; i <= cols; i++) {
						if (i > 2) {
							sb.append(' ');
						}
						sb.append(text(rs.getObject(i)));
					}
					show.addElement(sb.toString());
				} else {
					// Without display columns, the shown value is the formatted first column, or
					// its plain text when no format is set.
					show.addElement(hasFormat ? formatted(v, type, format) : text(v));
				}
			}
			rs.close();
		} finally {
			st.close();
			if (jd != null) {
				jd.disconnect();
			}
		}
		// When every shown value equals its value (for example with no display columns and no
		// format), only one Vector is returned; two Vectors mean the display list differs.
		return show.equals(values) ? new Vector[] {values} : new Vector[] {values, show};
	}

	/** A value as text in the default form of its type; null stays null. */
	private static String text(Object v) {
		// Timestamp and Time are tested before java.util.Date because both extend it;
		// java.sql.Date falls to the date pattern.
		if (v instanceof Timestamp) {
			return new SimpleDateFormat(TIMESTAMP).format((Timestamp) v);
		}
		if (v instanceof Time) {
			return new SimpleDateFormat(TIME).format((Time) v);
		}
		if (v instanceof java.util.Date) {
			return new SimpleDateFormat(DATE).format((java.util.Date) v);
		}
		return v == null ? null : v.toString();
	}

	private static String formatted(Object v, int type, String format) {
		try {
			// Numbers go through DecimalFormat in the default locale: 1234.5 with "#,##0.00" gives
			// "1,234.50" where comma and point are the separators.
			if (v instanceof Number) {
				return new DecimalFormat(format).format(v);
			}
			// A column typed DATE or TIMESTAMP whose value is not a Date makes SimpleDateFormat
			// throw IllegalArgumentException, as does a bad pattern; both fall back to text below.
			if (v instanceof java.util.Date || type == Types.DATE || type == Types.TIMESTAMP) {
				return new SimpleDateFormat(format).format(v);
			}
		} catch (IllegalArgumentException e) {
			// a format that does not fit the value leaves it as it is
		}
		return text(v);
	}
}
