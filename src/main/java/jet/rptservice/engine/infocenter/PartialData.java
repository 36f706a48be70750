/*
 * Names one data set as seen from one sub report of one report, for use as a map or set key. Its
 * identity comes only from the key string, which equals, hashCode and toString all share.
 */
package jet.rptservice.engine.infocenter;

import jet.reportset.JetRptReport;
import jet.report.JetRptSubReport;

/**
 * The part of a data set that a sub report's links need: the data set, the report that holds the
 * sub report, and the sub report. Used as a key: two are equal when the three names are.
 */
public class PartialData
{
	private String dataSetName;
	private JetRptReport report;
	private JetRptSubReport subReport;

	public PartialData( String dataSetName, JetRptReport report, JetRptSubReport subReport )
	{
		this.dataSetName = dataSetName;
		this.report = report;
		this.subReport = subReport;
	}

	public String getDataSetName()
	{
		return dataSetName;
	}

	public JetRptReport getReport()
	{
		return report;
	}

	public JetRptSubReport getSubReport()
	{
		return subReport;
	}

	private String key()
	{
		// Reports are compared by instance name, not by object. A missing report or sub report
		// appears as null in the key, so data set ds1 in report r1 with no sub report gives
		// ds1|r1|null.
		return dataSetName + "|" + ( report == null ? null : report.getInstName() ) + "|"
			+ ( subReport == null ? null : subReport.getInstName() );
	}

	public boolean equals( Object o )
	{
		return o instanceof PartialData && key().equals( ( ( PartialData )o ).key() );
	}

	public int hashCode()
	{
		return key().hashCode();
	}

	public String toString()
	{
		return "PartialData[" + key() + "]";
	}
}
