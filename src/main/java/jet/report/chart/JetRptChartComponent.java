package jet.report.chart;

import jet.report.JetRptDataContainer;

/**
 * A part of a chart (the platform that holds it, its paper) bound to the data of its container.
 */
public abstract class JetRptChartComponent extends JetRptDataContainer
{
}
