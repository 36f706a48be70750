/*
 * Two paths run through the engine. When the query has a model, psqlQuery takes the mapping
 * columns, the where and the parameter values, and it writes the SQL. Otherwise the plain
 * sqlStatement is bound by FileQuery.getBoundStatement, which collects the ? values into binds,
 * and it is wrapped in an outer SELECT for any where. finalSql, written by start, is what
 * getSqlStatement and getResultSet build on, and the limits stay in dbQuery throughout.
 */
package jet.universe.engine;

import jet.exception.InvalidParameterException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.mirevo.common.api.JdbcDriversConfig;

import jet.connect.DbQuery;
import jet.connect.DbValue;
import jet.datasource.JRColDesc;
import jet.formula.ParamDesc;
import jet.server.api.SecurityContext;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUFileQuery;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.exception.CannotFindQuery;
import jet.universe.psql.FileQuery;
import jet.universe.psql.RptPsqlQuery;
import toolkit.db.DbTools;

/**
 * Runs a query of the catalog on its database; file queries, procedures and user data sources
 * have engines of their own, which createEngine picks. The steps come in order: the where portion
 * and report user are set, initialize() prepares the query's SQL (a copy of the query model, or
 * the statement of a file query), parameter values and an additional where are set, start()
 * writes the final statement, an order may be added, and getResultSet() opens the connection and
 * runs it. The connection is the catalog's unless one (or its URL, user, password and driver) is
 * given. end() closes what the engine opened.
 */
public class UQueryEngine {

	protected JetUUniverse universe;
	protected String dataSourceName;
	protected String queryName;
	protected JetUQueriable queriable;
	protected Vector mappingNames;
	protected Vector parameterNames;

	/**
	 * Made by initialize for a catalog query. It is null for file queries and procedures, and
	 * after setSQLStatement or clearMem, and while null, start takes the plain-statement path.
	 */
	protected RptPsqlQuery psqlQuery;
	/**
	 * The statement to run when there is no model: set by setSQLStatement, or taken from the file
	 * query in initialize.
	 */
	protected String sqlStatement;
	protected String wherePortion;
	protected String additionWhere;
	protected String rptUserName;
	protected Hashtable parameterValues = new Hashtable();
	protected Vector orderNames;
	protected Vector orderTypes;

	protected Connection connection;
	/**
	 * True only when connectTo opened the connection from a URL; end closes the connection only in
	 * that case.
	 */
	protected boolean ownConnection;
	protected String url, user, password, driver;
	protected JdbcDriversConfig jdbcDriversConfig;
	protected SecurityContext securityContext;

	protected DbQuery dbQuery = new DbQuery();
	protected Statement statement;
	protected ResultSet resultSet;
	/**
	 * Null until start; getResultSet refuses to run before it is set.
	 */
	protected String finalSql;
	/** The values of the ?s of the final statement, in turn. */
	protected Vector binds = new Vector();

	protected UQueryEngine(JetUUniverse universe, String dataSourceName, String queryName, JetUQueriable queriable,
			Vector mappingNames, Vector parameterNames) {
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		this.queriable = queriable;
		this.mappingNames = mappingNames;
		this.parameterNames = parameterNames;
	}

	/**
	 * The engine of the query of that name in the data source, to read the given mapping names
	 * (all its fields when null) with the named parameters. formulaNames and the last flag are
	 * kept for the kinds of query that compute formulas while reading; a catalog query does not.
	 */
	public static UQueryEngine createEngine(JetUUniverse universe, String dataSourceName, String queryName,
			Vector mappingNames, Vector parameterNames, Vector formulaNames, boolean computeFormulas)
			throws CannotFindQuery {
		// A null universe is reported the same way as an unknown query, as CannotFindQuery.
		JetUQueriable q = universe == null ? null : universe.getQueriableByResourceName(dataSourceName, queryName);
		if (q == null) {
			throw new CannotFindQuery(queryName);
		}
		if (q instanceof JetUFileQuery) {
			return new UFileQueryEngine(universe, dataSourceName, queryName, (JetUFileQuery) q, mappingNames,
					parameterNames);
		}
		if (q instanceof JetUProcedure) {
			return new UProcedureEngine(universe, dataSourceName, queryName, (JetUProcedure) q, mappingNames,
					parameterNames);
		}
		if (q instanceof JetUUserDataSource) {
			return new UUDSEngine(universe, dataSourceName, queryName, (JetUUserDataSource) q, mappingNames,
					parameterNames);
		}
		return new UQueryEngine(universe, dataSourceName, queryName, q, mappingNames, parameterNames);
	}

	public void setRptUserName(String name) {
		rptUserName = name;
	}

	public void setJdbcDriversConfig(JdbcDriversConfig config) {
		jdbcDriversConfig = config;
	}

	/** A named where portion of the catalog, as SQL, that the rows must meet as well. */
	public void setWherePortionString(String where) {
		wherePortion = where;
	}

	/** A further condition, as SQL with @mapping names, that the rows must meet. */
	public void setAddtionWhereString(String where) {
		additionWhere = where;
	}

	/** A statement to run instead of the query's own. */
	public void setSQLStatement(String sql) {
		sqlStatement = sql;
		// Dropping the model makes initialize return early, and start then binds and wraps this
		// statement as it does a file query's.
		psqlQuery = null;
	}

	/** The value of the parameter of that name (upper case). */
	public void setParameterValue(String name, DbValue value) throws InvalidParameterException {
		if (name != null) {
			// Names are keyed in upper case, so pDate and PDATE are one parameter. A null value is
			// kept as an empty string, which parameterObjects passes on as it is rather than
			// wrapping.
			parameterValues.put(name.toUpperCase(), value == null ? (Object) "" : value);
		}
	}

	public void setSecurityContext(SecurityContext context) {
		securityContext = context;
	}

	public void setConnection(Connection conn) {
		connection = conn;
		// A connection given here does not belong to the engine, so end lets go of it without
		// closing it.
		ownConnection = false;
	}

	public void setConnection(String url, String user, String password, String driver) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.driver = driver;
		// Any connection held is dropped, not closed, so connectTo opens a new one from the URL.
		connection = null;
	}

	/** Names of the columns to sort by (mapping names) and for each "ASC" or "DESC". */
	public void setOrderBy(Vector names, Vector types) {
		orderNames = names;
		orderTypes = types;
	}

	public DbQuery getDBQuery() {
		return dbQuery;
	}

	/** Prepares the query's SQL: a copy of the catalog query's model, or the file query's statement. */
	public void initialize() throws SQLException {
		applyLimits();
		if (sqlStatement != null) {
			// A statement that is already set, by setSQLStatement or by an earlier initialize of a
			// file query, is kept, so a second initialize on that path changes nothing but the
			// limits.
			return;
		}
		if (queriable instanceof JetUQuery) {
			RptPsqlQuery model = ((JetUQuery) queriable).getPsqlQuery();
			if (model == null) {
				throw new SQLException("The query " + queryName + " has no model");
			}
			psqlQuery = model.getCopy();
			psqlQuery.setUniverse(universe, dataSourceName);
			if (mappingNames != null && mappingNames.size() > 0) { // select the mapping columns, in their order
				Vector cols = new Vector();
				for (int i = 0; i < mappingNames.size(); i++) {
					// Each mapping name picks its select column from the model, so the columns
					// follow the order of mappingNames; e.g. [Region, Sales] gives those two
					// columns in that order even if the model lists Sales first.
					cols.addElement(toolkit.db.PsqlSelColumn.getSelColByMappingName(psqlQuery.getSelColsVector(), (String) mappingNames.elementAt(i)));
				}
				psqlQuery.vSelCols = cols;
			}
			if (rptUserName != null) {
				psqlQuery.setRptUserName(rptUserName);
			}
			if (wherePortion != null && wherePortion.trim().length() > 0) {
				psqlQuery.setExtendedWhere(wherePortion);
			}
			psqlQuery.prepareWhereClauseString(false);
		} else if (queriable instanceof JetUFileQuery) {
			sqlStatement = ((JetUFileQuery) queriable).getSQLString();
		} else {
			throw new SQLException("The query " + queryName + " cannot be run as SQL");
		}
	}

	/** The query's most rows and longest run, where set (below 1: none). */
	protected void applyLimits() {
		// e.g. a query with max rows 0 gives -1 and one with 500 gives 500; the same holds for the
		// duration.
		dbQuery.setMaxRows(queriable.getMaxRows() < 1 ? -1 : queriable.getMaxRows());
		dbQuery.setMaxDuration(queriable.getMaxDuration() < 1 ? -1 : queriable.getMaxDuration());
	}

	/** The values set, keyed by the catalog parameters of the data source they name. */
	protected Hashtable parameterObjects(JetUDatabase db) {
		Hashtable byParam = new Hashtable();
		for (Enumeration e = parameterValues.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Values whose name matches no parameter of the data source are left out, and so is
			// every value when db is null.
			JetUParameter p = db == null ? null : db.getParameterByResourceName(name);
			if (p != null) {
				Object v = parameterValues.get(name);
				if (v instanceof DbValue) { // a ParamDesc, as the query's where binds it
					ParamDesc d = p.getParamDesc();
					d.set((DbValue) v);
					v = d;
				}
				// Keyed by the JetUParameter object, not by its name, which is how the model's
				// pairs and FileQuery.getBoundStatement receive them.
				byParam.put(p, v);
			}
		}
		return byParam;
	}

	/** Writes the final statement. */
	public void start() throws SQLException {
		JetUDatabase db = universe.getDatabase(dataSourceName);
		Hashtable byParam = parameterObjects(db);
		String sql;
		if (psqlQuery != null) {
			psqlQuery.getParameterValuePairs().putAll(byParam);
			// The additional where replaces the extended where that initialize set, joined to the
			// where portion; e.g. "A=1" and "B=2" give "(A=1) AND (B=2)". The values are put in
			// again after the where is prepared and before getSQL.
			if (additionWhere != null && additionWhere.trim().length() > 0) {
				String where = wherePortion == null || wherePortion.trim().length() == 0 ? additionWhere
						: "(" + wherePortion + ") AND (" + additionWhere + ")";
				psqlQuery.setExtendedWhere(where);
				psqlQuery.prepareWhereClauseString(false);
				psqlQuery.getParameterValuePairs().putAll(byParam);
			}
			sql = psqlQuery.getSQL();
		} else {
			JetUConnection c = db == null ? null : db.getConnection();
			// binds is refilled on each start: the statement's values go in first and the where's
			// after them, matching the order of their ?s in the wrapped SQL.
			binds.clear();
			sql = FileQuery.getBoundStatement(sqlStatement, byParam, universe, dataSourceName, c, binds);
			String where = join(wherePortion, additionWhere);
			if (where != null) {
				sql = "SELECT * FROM (" + sql + ") Q WHERE "
						+ FileQuery.getBoundStatement(where, byParam, universe, dataSourceName, c, binds);
			}
		}
		finalSql = sql;
	}

	/**
	 * Joins two optional conditions, with a blank one counting as absent; e.g. ("X=1", " ") gives
	 * X=1 and (null, null) gives null.
	 */
	private static String join(String a, String b) {
		boolean ha = a != null && a.trim().length() > 0, hb = b != null && b.trim().length() > 0;
		if (ha && hb) {
			return "(" + a + ") AND (" + b + ")";
		}
		return ha ? a : hb ? b : null;
	}

	/** Opens the connection given by URL, else takes the catalog's, unless one was given. */
	protected void connectTo(JetUDatabase db) throws SQLException, ClassNotFoundException {
		// A connection already held wins, whether it was given or opened earlier, so one engine
		// keeps one connection until end.
		if (connection != null) {
			return;
		}
		if (url != null) {
			if (driver != null && driver.length() > 0) {
				Class.forName(driver);
			}
			connection = DriverManager.getConnection(url, user, password);
			ownConnection = true;
			return;
		}
		JetUConnection c = db == null ? null : db.getConnection();
		// Only a JDBC catalog connection can be used; any other kind, or none at all, gives an
		// SQLException.
		if (!(c instanceof JetUJDBCConnection)) {
			throw new SQLException("No JDBC connection for " + dataSourceName);
		}
		connection = ((JetUJDBCConnection) c).connect();
		ownConnection = false;
	}

	/** The statement that runs, with the order when one is set. */
	public String getSqlStatement() {
		if (finalSql == null || orderNames == null || orderNames.size() == 0) {
			return finalSql;
		}
		StringBuffer sb = new StringBuffer(finalSql).append(" ORDER BY ");
		for (int i = 0; i < orderNames.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			String name = (String) orderNames.elementAt(i);
			// Model queries turn each mapping name into its column through resolveMappingNames,
			// while plain statements use the name itself, quoted where needed; e.g. names [Sales,
			// Region] with types [DESC] give Sales' column with DESC, then Region's with no
			// direction, since types is shorter.
			sb.append(psqlQuery != null ? psqlQuery.resolveMappingNames("@" + name)
					: DbTools.quotedWhenNeed(name, DbTools.sExtraNameChar, DbTools.sQuoteChar, DbTools.strExtraKeywords));
			if (orderTypes != null && i < orderTypes.size()) {
				sb.append(' ').append(orderTypes.elementAt(i));
			}
		}
		return sb.toString();
	}

	/** Opens the connection, runs the statement (once) and gives its rows. */
	public ResultSet getResultSet() throws SQLException, ClassNotFoundException {
		// The statement runs once; later calls return the same rows until end clears them.
		if (resultSet == null) {
			if (finalSql == null) {
				throw new SQLException("The query " + queryName + " is not started");
			}
			connectTo(universe.getDatabase(dataSourceName));
			PreparedStatement ps = connection.prepareStatement(getSqlStatement());
			statement = ps;
			applySettings(ps);
			resultSet = ps.executeQuery();
		}
		return resultSet;
	}

	/**
	 * Binds the values of the ?s and hands the statement its limits and, with driver settings, the
	 * fetch size they give; a limit that the settings say the driver cannot take is not handed on.
	 */
	protected void applySettings(PreparedStatement st) throws SQLException {
		for (int i = 0; i < binds.size(); i++) {
			// Values bind in the order of binds to parameters 1, 2 and so on; on the model path
			// none were collected, so nothing is bound.
			st.setObject(i + 1, binds.elementAt(i));
		}
		if (jdbcDriversConfig == null) {
			dbQuery.applyLimits(st);
			return;
		}
		DatabaseMetaData md = connection.getMetaData();
		String name = md.getDriverName(), version = md.getDriverVersion();
		// A fetch size of 0 or less from the settings leaves the driver's own.
		if (jdbcDriversConfig.getFetchSize(name, version) > 0) {
			st.setFetchSize(jdbcDriversConfig.getFetchSize(name, version));
		}
		// The limits are saved, set to -1 where the driver cannot take them, handed to the
		// statement, then restored, so dbQuery keeps the query's own limits; e.g. with max rows
		// 500 on a driver without support, the statement is given -1 and dbQuery holds 500 again
		// afterwards.
		long rows = dbQuery.getMaxRows(), duration = dbQuery.getMaxDuration();
		if (!jdbcDriversConfig.isSupportMaxRows(name, version)) {
			dbQuery.setMaxRows(-1);
		}
		if (!jdbcDriversConfig.isSupportMaxDuration(name, version)) {
			dbQuery.setMaxDuration(-1);
		}
		dbQuery.applyLimits(st);
		dbQuery.setMaxRows(rows);
		dbQuery.setMaxDuration(duration);
	}

	/**
	 * The columns of the rows, from index 1 (slot 0 is unused): from the result once it is read,
	 * else from the catalog types of the mapping names.
	 */
	public JRColDesc[] getColDescs() {
		if (resultSet != null) {
			try {
				ResultSetMetaData md = resultSet.getMetaData();
				// One slot more than the column count, since JDBC columns start at 1; slot 0 stays
				// null.
				JRColDesc[] cols = new JRColDesc[md.getColumnCount() + 1];
				for (int i = 1; i < cols.length; i++) {
					cols[i] = new JRColDesc(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i),
							md.getScale(i), md.isNullable(i));
				}
				return cols;
			} catch (SQLException e) {
				// the driver cannot describe the rows: the catalog types answer
			}
		}
		// Before the query runs, or when its metadata fails, the columns come from the mapping
		// names; with none, the array holds only the empty slot 0.
		int n = mappingNames == null ? 0 : mappingNames.size();
		JRColDesc[] cols = new JRColDesc[n + 1];
		for (int i = 0; i < n; i++) {
			String name = (String) mappingNames.elementAt(i);
			jet.connect.DbColDesc d = universe.getSQLType(dataSourceName, queryName, name);
			// A name the catalog has no type for is described as a nullable VARCHAR with precision
			// and scale 0.
			cols[i + 1] = d == null ? new JRColDesc(name, java.sql.Types.VARCHAR, 0, 0, 1)
					: new JRColDesc(name, d.sqlType, d.precision, d.scale, d.nullable);
		}
		return cols;
	}

	/** Lets go of the query model copy and the values. */
	public void clearMem() {
		if (psqlQuery != null) {
			psqlQuery.clearMem();
			psqlQuery = null;
		}
		parameterValues.clear();
	}

	/** Closes the rows, the statement and a connection the engine opened. */
	public void end() throws SQLException {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
		} finally {
			resultSet = null;
			statement = null;
			if (ownConnection && connection != null) {
				connection.close();
			}
			// The reference is dropped even for a connection that was given, so a later
			// getResultSet connects again through connectTo.
			connection = null;
		}
	}
}
