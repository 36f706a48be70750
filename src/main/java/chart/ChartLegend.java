package chart;

/**
 * The legend of a chart: the node style the user chose for each series.
 */
public class ChartLegend
{
	private int[] iconStyles;

	public ChartLegend( int[] iconStyles )
	{
		this.iconStyles = iconStyles;
	}

	public int[] getIconStyleList()
	{
		return iconStyles;
	}
}
