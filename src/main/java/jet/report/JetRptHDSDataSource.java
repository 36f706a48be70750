/*
 * Supplies the instance prefix for the historical data store source.
 */
package jet.report;

/**
 * The data source of a report that reads a historical data store (HDS) instead of querying.
 */
public class JetRptHDSDataSource extends JetRptDataSource
{
	public String getInstancePrefix()
	{
		return "HDSDataSource";
	}
}
