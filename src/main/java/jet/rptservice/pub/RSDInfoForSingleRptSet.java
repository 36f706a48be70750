/*
 * Gathers what was read from a result file for one report set, as its creator passed it in, and
 * lets the caller release it. Only the report set, result sets and bind infos have getters; the
 * name, report info and data set name list are kept but not read here. clearMem empties the
 * collections before dropping them, so any other holder of the same map or vector sees it emptied
 * too.
 */
package jet.rptservice.pub;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jet.reportset.JetRptReportSet;

/**
 * What a result file (.rsd) holds for one report set: the report set, its report infos, the names
 * of the data sets it uses, and per data set name the result set and the bind info. A set that
 * uses no data set has no result set and bind info maps.
 */
public class RSDInfoForSingleRptSet {

	private String rptSetName;
	private JetRptReportSet reportSet;
	private Map reportInfo;
	private Vector dataSetInfo;
	private HashMap resultSet;
	private HashMap bindInfo;

	public RSDInfoForSingleRptSet(String rptSetName, JetRptReportSet reportSet, Map reportInfo,
			Vector dataSetInfo, HashMap resultSet, HashMap bindInfo)
	{
		this.rptSetName = rptSetName;
		this.reportSet = reportSet;
		this.reportInfo = reportInfo;
		this.dataSetInfo = dataSetInfo;
		this.resultSet = resultSet;
		this.bindInfo = bindInfo;
	}

	public JetRptReportSet getReportSet()
	{
		return this.reportSet;
	}

	/**
	 * The result sets by data set name, or null when the set uses no data set.
	 */
	public HashMap getResultSet()
	{
		return this.resultSet;
	}

	/**
	 * The bind infos (String[][]) by data set name, or null when the set uses no data set.
	 */
	public HashMap getBindInfo()
	{
		return this.bindInfo;
	}

	/**
	 * Drops everything this object holds. The result sets are loaded from the file only on
	 * demand, so there is nothing open to close here.
	 */
	public void clearMem()
	{
		if (this.resultSet != null)
		{
			this.resultSet.clear();
			this.resultSet = null;
		}
		if (this.bindInfo != null)
		{
			this.bindInfo.clear();
			this.bindInfo = null;
		}
		if (this.dataSetInfo != null)
		{
			this.dataSetInfo.clear();
			this.dataSetInfo = null;
		}
		// After clearMem every getter returns null, so the object should not be read again.
		this.reportInfo = null;
		this.reportSet = null;
	}
}
