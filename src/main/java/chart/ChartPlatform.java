package chart;

/**
 * The whole of a chart: its paper and its legend, if it shows one.
 */
public class ChartPlatform
{
	private ChartLegend legend;

	public ChartLegend getChartLegend()
	{
		return legend;
	}

	public void setChartLegend( ChartLegend legend )
	{
		this.legend = legend;
	}
}
