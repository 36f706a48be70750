package jet.ie;

import java.sql.ResultSet;

/**
 * Reads the result sets of a result file of the version 7 layout.
 */
public interface IV7ResultSetReader
{
	/**
	 * The rows of the data set of the report.
	 */
	ResultSet getResultSet(int rptIndex, String dataSetName) throws VersionException;
}
