/*
 * Adapts a version 7 result file to the calls made on the current layout. Report sets come from an
 * array filled beforehand, and result sets go through an IV7ResultSetReader. The info calls always
 * throw. Each info call builds its own VersionException, with its own code, around an IOException
 * that names the unread layout, so a caller can tell from the code which call refused.
 */
package jet.ie;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

import jet.reportset.JetRptReportSet;

/**
 * Gives the parts of a result file of the version 7 layout in the shapes of the current layout:
 * the report sets already loaded from the file's panels, and the result sets through the version
 * 7 reader. Like RSDTools, it does not read the version 7 layout of the infos: asking for them
 * refuses with a VersionException.
 */
public class UpgradeToV8RsdUtil
{
	private String[] reportNames;
	private JetRptReportSet[] reportSets;
	private IV7ResultSetReader reader;

	public UpgradeToV8RsdUtil(String[] reportNames, JetRptReportSet[] reportSets, IV7ResultSetReader reader)
	{
		this.reportNames = reportNames;
		this.reportSets = reportSets;
		this.reader = reader;
	}

	/**
	 * Builds the exception without throwing it, so each caller writes throw notRead(...) and the
	 * compiler sees the method end there.
	 */
	private static VersionException notRead(int code)
	{
		return new VersionException(code, new IOException("result files of the version 7 layout are not read"));
	}

	public JetRptReportSet getReportSet(int rptIndex)
	{
		// An index outside the array gives null.
		return (rptIndex >= 0 && rptIndex < reportSets.length) ? reportSets[rptIndex] : null;
	}

	public Map getReportInfo(int rptIndex) throws VersionException
	{
		throw notRead(407309);
	}

	public Vector getDataSetInfo(int rptIndex) throws VersionException
	{
		throw notRead(407313);
	}

	public String[][] getBindInfo(int rptIndex, String key) throws SQLException, VersionException
	{
		throw notRead(407314);
	}

	public ResultSet getResultSet(int rptIndex, String key) throws VersionException
	{
		// The reader alone decides the outcome; with V7ResultSetReader that is always a
		// VersionException.
		return reader.getResultSet(rptIndex, key);
	}
}
