/*
 * Answers requests for the result sets of a version 7 result file by refusing them: getResultSet
 * throws a VersionException for every report index and data set name, so no data is read through
 * it.
 */
package jet.ie;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

import jet.util.RandomInputable;

/**
 * The result sets of a result file of the version 7 layout, found through the file's address
 * table of cached result sets (or of data buffers, in older files). Like RSDTools, it does not
 * read the version 7 layout: asking for a result set refuses with a VersionException.
 */
public class V7ResultSetReader implements IV7ResultSetReader
{
	private Hashtable offsets;
	private ArrayList reportNames;
	private RSDTools tools;
	private RandomInputable input;
	private int version;

	public V7ResultSetReader(Hashtable offsets, ArrayList reportNames, RSDTools tools, RandomInputable input, int version)
	{
		this.offsets = offsets;
		this.reportNames = reportNames;
		this.tools = tools;
		this.input = input;
		this.version = version;
	}

	public ResultSet getResultSet(int rptIndex, String dataSetName) throws VersionException
	{
		// The data set name is the only argument of the error code, so the message can name the
		// set asked for; rptIndex plays no part.
		throw new VersionException(407311, new Object[] {dataSetName},
				new IOException("result files of the version 7 layout are not read"));
	}
}
