/*
 * Binds a chart template to the shared simple-component layout; the constructor only passes the
 * chart and the environment up.
 */
package jet.rptengine.creator;

import jet.report.chart.JetRptChartPlatform;

/**
 * Creates the result of a chart: one result for each layout call, with the chart's data fetched
 * or taken from the current group when the result is made.
 */
public class ChartCreator extends SimpleComponentCreator
{
	public ChartCreator(JetRptChartPlatform chart, ExecuteEnv env)
	{
		super(chart, env);
	}
}
