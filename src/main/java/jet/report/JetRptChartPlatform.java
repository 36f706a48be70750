/*
 * Adds only the instance prefix Chart to the rectangle it extends, and holds its parts as
 * children.
 */
package jet.report;

/**
 * The chart of a report written before the present chart component
 * (jet.report.chart.JetRptChartPlatform), which the upgrade turns it into. It holds its parts
 * (labels, legend, paper) as children.
 */
public class JetRptChartPlatform extends JetRptRectangle
{
	public String getInstancePrefix()
	{
		return "Chart";
	}
}
