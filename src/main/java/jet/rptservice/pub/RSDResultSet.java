/*
 * Defers loading a data set's result set: it keeps the loader, the entry index and the data set
 * name, and each getResultSet call passes them to the loader again.
 */
package jet.rptservice.pub;

import java.sql.ResultSet;

import jet.ie.RSDLoadControler;
import jet.ie.VersionException;

/**
 * A data set's result set in a result file (.rsd), loaded from the file only when it is asked for.
 */
public class RSDResultSet {

	private RSDLoadControler loader;
	private int index;
	private String dataSetName;

	public RSDResultSet(RSDLoadControler loader, int index, String dataSetName)
	{
		this.loader = loader;
		this.index = index;
		this.dataSetName = dataSetName;
	}

	/**
	 * Loads the result set of the data set from the file.
	 */
	public ResultSet getResultSet() throws VersionException
	{
		return this.loader.getResultSet(this.index, this.dataSetName);
	}
}
