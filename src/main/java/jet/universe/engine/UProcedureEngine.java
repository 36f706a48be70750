/*
 * Follows UQueryEngine's order of calls but never builds a query model: initialize takes the
 * procedure's call text, start binds it, and getResultSet runs it with prepareCall. The where
 * portion, the additional where and the order set on the engine are not used.
 */
package jet.universe.engine;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import jet.connect.DbProcedure;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUProcedure;
import jet.universe.JetUUniverse;
import jet.universe.psql.FileQuery;

/**
 * Runs a stored procedure of the catalog: its call, each parameter's reference a ? bound to its
 * value, through a callable statement. A procedure takes no where portion nor order.
 */
public class UProcedureEngine extends UQueryEngine {

	protected UProcedureEngine(JetUUniverse universe, String dataSourceName, String queryName, JetUProcedure procedure,
			Vector mappingNames, Vector parameterNames) {
		super(universe, dataSourceName, queryName, procedure, mappingNames, parameterNames);
		// Replaces the inherited DbQuery so that getDbProcedure's cast holds and applyLimits works
		// on a DbProcedure.
		dbQuery = new DbProcedure();
	}

	public DbProcedure getDbProcedure() {
		return (DbProcedure) dbQuery;
	}

	public void initialize() throws SQLException {
		applyLimits();
		if (sqlStatement == null) {
			sqlStatement = ((JetUProcedure) queriable).getSQLString();
		}
	}

	public void start() throws SQLException {
		JetUDatabase db = universe.getDatabase(dataSourceName);
		JetUConnection c = db == null ? null : db.getConnection();
		// binds is emptied first, so a second start does not append to the values of the first.
		binds.clear();
		finalSql = FileQuery.getBoundStatement(sqlStatement, parameterObjects(db), universe, dataSourceName, c, binds);
	}

	public String getSqlStatement() {
		// The final statement as it was bound, with no ORDER BY.
		return finalSql;
	}

	public ResultSet getResultSet() throws SQLException, ClassNotFoundException {
		if (resultSet == null) {
			if (finalSql == null) {
				throw new SQLException("The procedure " + queryName + " is not started");
			}
			connectTo(universe.getDatabase(dataSourceName));
			CallableStatement call = connection.prepareCall(finalSql);
			statement = call;
			applySettings(call);
			resultSet = call.executeQuery();
		}
		return resultSet;
	}
}
