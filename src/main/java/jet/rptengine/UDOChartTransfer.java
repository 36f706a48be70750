/*
 * transportData has an empty body; it reads nothing from the engine and changes nothing on the
 * chart.
 */
package jet.rptengine;

import jet.udo.ChartInterface;

/**
 * Hands the data of the engine's current group to the result of a user defined chart object.
 * ChartInterface declares no member to take data through, so a chart result gets nothing from it;
 * a user defined chart reads its data itself in its result creator.
 */
public class UDOChartTransfer
{
	public void transportData(JReportEngine engine, ChartInterface chart)
	{
	}
}
