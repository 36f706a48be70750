package jet.datasource;

import java.sql.ResultSet;

/**
 * A data source a user writes: a class that gives the records of a report as a JDBC result set,
 * made from a settings text the catalog keeps for it.
 */
public interface JRUserDataSource {

	/** The records for the settings. */
	public ResultSet getResultSet(String settings) throws JRUserDataSourceException;

	/** Done with the result set given last: what it holds may be released. */
	public void releaseResultSet() throws JRUserDataSourceException;
}
