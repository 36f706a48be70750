/*
 * Holds series and category names and a grid of values, storing the arrays as given without
 * checking sizes; values needs one row per series with one entry per category, or getValue throws
 * ArrayIndexOutOfBoundsException.
 */
package chart.data;

/**
 * Data of one value per series and category, as bar, line and radar charts show it. A missing
 * value is null.
 */
public class Chart1DDataSet extends ChartDataSet
{
	private final String[] series;
	private final String[] categories;
	private final Number[][] values;

	/** values[s][c] is the value of series s in category c. */
	public Chart1DDataSet( String[] series, String[] categories, Number[][] values )
	{
		this.series = series;
		this.categories = categories;
		this.values = values;
	}

	public int getSeriesSize()
	{
		return series.length;
	}

	public int getCategorySize()
	{
		return categories.length;
	}

	public String getSeries( int s )
	{
		return series[s];
	}

	public String getCategory( int c )
	{
		return categories[c];
	}

	public Number getValue( int s, int c )
	{
		return values[s][c];
	}
}
