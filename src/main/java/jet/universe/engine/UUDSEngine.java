/*
 * Runs a user data source as a query step. initialize makes the source object from its class name.
 * getResultSet resolves the source's parameter text as a FileQuery statement, asks the object for
 * records and caches them. end drops the cache and has the object release them. initialize must
 * run before getResultSet, since source is set only there.
 */
package jet.universe.engine;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import jet.datasource.JRUserDataSource;
import jet.datasource.JRUserDataSourceException;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.psql.FileQuery;

/**
 * Runs a user data source of the catalog: an instance of its class (a JRUserDataSource) gives the
 * records for its settings text. There is no statement, connection, where portion nor order.
 */
public class UUDSEngine extends UQueryEngine {

	/**
	 * Null until initialize; end allows that.
	 */
	private JRUserDataSource source;

	protected UUDSEngine(JetUUniverse universe, String dataSourceName, String queryName, JetUUserDataSource uds,
			Vector mappingNames, Vector parameterNames) {
		super(universe, dataSourceName, queryName, uds, mappingNames, parameterNames);
	}

	public void initialize() throws SQLException {
		String cls = ((JetUUserDataSource) queriable).getClassName();
		try {
			// Needs a public no-argument constructor. Any failure, including a class that is not a
			// JRUserDataSource, is wrapped as SQLException.
			source = (JRUserDataSource) Class.forName(cls).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new SQLException("Cannot make the user data source " + cls, e);
		}
	}

	public void start() throws SQLException {
	}

	public String getSqlStatement() {
		return null;
	}

	public ResultSet getResultSet() throws SQLException {
		if (resultSet == null) {
			try {
				JetUDatabase db = universe.getDatabase(dataSourceName);
				// A missing database gives no connection and no support info, so names are quoted
				// with the DbTools defaults.
				JetUConnection c = db == null ? null : db.getConnection();
				resultSet = source.getResultSet(FileQuery.getResolvedStatement(((JetUUserDataSource) queriable)
						.getParameter(), parameterObjects(db), universe, dataSourceName, c,
						c == null ? null : c.getSupportInfo(), null));
			} catch (JRUserDataSourceException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
		return resultSet;
	}

	public void end() throws SQLException {
		// Cleared first, so the next getResultSet asks the source again even if the release below
		// fails.
		resultSet = null;
		if (source != null) {
			try {
				source.releaseResultSet();
			} catch (JRUserDataSourceException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
	}
}
