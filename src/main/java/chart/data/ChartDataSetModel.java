package chart.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import chart.ChartDefinition;

/**
 * The data a chart is drawn from: its category and series names, with the filters, the reversal,
 * the data window and the group swap that init() applies to them. createFakeData fills it with
 * made-up names for a preview of a chart that has no data yet.
 */
public class ChartDataSetModel
{
	/** How many categories and series a preview shows. */
	private static final int FAKE_CATEGORIES = 4;
	private static final int FAKE_SERIES = 3;

	private List rawCategories = new ArrayList();
	private List rawSeries = new ArrayList();
	private boolean oneGroup = true;

	private ChartDataFilter categoryFilter;
	private ChartDataFilter seriesFilter;
	private ChartDataFilter primFilter;
	private ChartDataFilter secFilter;
	private ChartDataFilter hintFilter;
	private boolean reverseCategory;
	private boolean reverseSeries;
	private int categoryStart = -1;
	private int seriesStart = -1;
	private int categoryEnd = -1;
	private int seriesEnd = -1;
	private boolean swapGroup;

	private List categoryNames = new ArrayList();
	private List seriesNames = new ArrayList();

	/**
	 * Fills the model with preview names: a few categories when the definition has a category,
	 * a few series when it has a series. ranges holds the X, Y and Y2 axis bounds.
	 */
	public void createFakeData( ChartDefinition def, double[] ranges )
	{
		rawCategories = new ArrayList();
		rawSeries = new ArrayList();
		int categories = def.getCategory() == null ? 1 : FAKE_CATEGORIES;
		int series = def.getSeries() == null ? 1 : FAKE_SERIES;
		for( int i = 1; i <= categories; i++ )
			rawCategories.add( def.getCategory() == null ? "" : def.getCategory() + " " + i );
		for( int i = 1; i <= series; i++ )
			rawSeries.add( def.getSeries() == null ? "" : def.getSeries() + " " + i );
		oneGroup = def.getCategory() == null || def.getSeries() == null;
	}

	/**
	 * Fills the model with the names of a chart's data: its categories and its series (an empty
	 * series list when the chart groups by its category only).
	 */
	public void setData( List categories, List series )
	{
		rawCategories = categories == null ? new ArrayList() : new ArrayList( categories );
		rawSeries = series == null ? new ArrayList() : new ArrayList( series );
		oneGroup = rawCategories.isEmpty() || rawSeries.isEmpty();
	}

	public void setCategoryFilter( ChartDataFilter filter )
	{
		categoryFilter = filter;
	}

	public void setSeriesFilter( ChartDataFilter filter )
	{
		seriesFilter = filter;
	}

	public void setPrimFilter( ChartDataFilter filter )
	{
		primFilter = filter;
	}

	public void setSecFilter( ChartDataFilter filter )
	{
		secFilter = filter;
	}

	public void setHintFilter( ChartDataFilter filter )
	{
		hintFilter = filter;
	}

	public void setReverseCategory( boolean b )
	{
		reverseCategory = b;
	}

	public void setReverseSeries( boolean b )
	{
		reverseSeries = b;
	}

	/** The first and last category and series shown; -1 leaves that end open. */
	public void setDataWindow( int categoryStart, int seriesStart, int categoryEnd, int seriesEnd )
	{
		this.categoryStart = categoryStart;
		this.seriesStart = seriesStart;
		this.categoryEnd = categoryEnd;
		this.seriesEnd = seriesEnd;
	}

	/** Shows the series as categories and the categories as series. */
	public void setSwapGroup( boolean b )
	{
		swapGroup = b;
	}

	/** Builds the names shown from the data: swap, then reversal, then the data window. */
	public void init()
	{
		List categories = new ArrayList( swapGroup ? rawSeries : rawCategories );
		List series = new ArrayList( swapGroup ? rawCategories : rawSeries );
		if( reverseCategory )
			Collections.reverse( categories );
		if( reverseSeries )
			Collections.reverse( series );
		categoryNames = window( categories, categoryStart, categoryEnd );
		seriesNames = window( series, seriesStart, seriesEnd );
	}

	private static List window( List names, int start, int end )
	{
		int from = start < 0 ? 0 : Math.min( start, names.size() );
		int to = end < 0 ? names.size() : Math.min( end + 1, names.size() );
		return from >= to ? new ArrayList() : new ArrayList( names.subList( from, to ) );
	}

	public List getCategoryNames()
	{
		return categoryNames;
	}

	public List getSeriesNames()
	{
		return seriesNames;
	}

	/** True when the chart groups by one field only (a category or a series, not both). */
	public boolean isOneGroup()
	{
		return oneGroup;
	}
}
