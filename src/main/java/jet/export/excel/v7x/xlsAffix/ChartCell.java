/*
 * A plain holder whose public fields are set by the constructor and read directly by the code that
 * looks up the chart's stored info.
 */
package jet.export.excel.v7x.xlsAffix;

import jet.datastream.DSChartPlatform;

/**
 * A chart met on a page: the report (communicator number) it belongs to, its occurrence count
 * and the chart. Together they rebuild the key its chart info was stored under.
 */
public class ChartCell
{
	public int comNum;
	public int chartIndex;
	public DSChartPlatform cell;

	public ChartCell(int comNum, int chartIndex, DSChartPlatform cell)
	{
		this.comNum = comNum;
		this.chartIndex = chartIndex;
		this.cell = cell;
	}
}
