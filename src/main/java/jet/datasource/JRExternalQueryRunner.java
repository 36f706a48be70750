/*
 * Callers give each result set from getResultSet back through releaseResultSet once they have
 * finished reading it.
 */
package jet.datasource;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Runs the SQL of a report's queries for the engine, in place of the catalog's connection. */
public interface JRExternalQueryRunner {

	public ResultSet getResultSet(String sql) throws SQLException;

	/** Done with a result set it gave. */
	public void releaseResultSet(ResultSet rs) throws SQLException;
}
