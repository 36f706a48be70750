/*
 * Keeps the legend's per-series icon styles as one int array, which is null until set and stored
 * without copying.
 */
package chart.properties;

/**
 * The properties of the legend of a chart: the node style chosen for each series.
 */
public class ChartLegendProperties
{
	private int[] iconStyleList;

	public int[] getIconStyleList()
	{
		return iconStyleList;
	}

	public void setIconStyleList( int[] styles )
	{
		iconStyleList = styles;
	}
}
