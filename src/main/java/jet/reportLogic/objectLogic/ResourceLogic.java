/*
 * Declares checks of whether a report object, or the info describing a field, group or CT field,
 * matches a data set; these checks return a boolean. The chart checks return an IntKeyHashtable
 * instead, and checkDataMatch takes a DataSet rather than a JetRptDataSet.
 */
package jet.reportLogic.objectLogic;

import chart.ChartDefinition;
import jet.report.JetRptObject;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.util.IntKeyHashtable;

/**
 * Checks objects and charts against the data sets they use.
 */
public interface ResourceLogic {

	public boolean isDataMatch(JetRptObject obj, JetRptDataSet reportDS);
	public boolean isDataMatch(DisplayFieldInfo obj, JetRptDataSet reportDS);
	public boolean isDataMatch(GroupInfo obj, JetRptDataSet reportDS);
	public boolean isDataMatch(CTHdFldInfo obj, JetRptDataSet ds);
	public boolean isDataMatch(CTSumFldInfo obj, JetRptDataSet ds);
	public boolean isDataMatch(CTSpecialFldInfo obj, JetRptDataSet ds);
	public IntKeyHashtable checkDataMatch(JetRptChartPlatform chartpl, DataSet dataset);
	public IntKeyHashtable isDataMatch(JetRptChartPlatform obj, ChartDefinition chart, JetRptDataSet reportDS);
	/**
	 * Differs from the overload above only by the dataInherit flag.
	 */
	public IntKeyHashtable isDataMatch(JetRptChartPlatform obj, ChartDefinition chart, JetRptDataSet reportDS, boolean dataInherit);
}
