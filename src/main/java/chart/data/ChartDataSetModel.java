/*
 * Keeps a chart's raw names and values and builds from them the view a chart draws. setData or
 * createFakeData load the raw data, and the setters choose swap, reversal, window and filters.
 * init turns these into lists of shown names, plus the raw index behind each shown series and
 * category, which getValues uses to read the cube. init must run after the data and options are
 * set, and again after any change, because the shown lists are rebuilt only there.
 */
package chart.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import chart.ChartDefinition;

/**
 * The data a chart is drawn from: its category and series names, with the filters, the reversal,
 * the data window and the group swap that init() applies to them, and its values. createFakeData
 * fills it with made-up names for a preview of a chart that has no data yet.
 */
public class ChartDataSetModel
{
	/** How many categories and series a preview shows. */
	private static final int FAKE_CATEGORIES = 4;
	private static final int FAKE_SERIES = 3;

	private List rawCategories = new ArrayList();
	private List rawSeries = new ArrayList();
	/** For each value, for each series, the value of each category. */
	private List rawValues = new ArrayList();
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
	/** The raw series and category of each series and category shown. */
	private List seriesShown = new ArrayList();
	private List categoriesShown = new ArrayList();

	/**
	 * Fills the model with preview names: a few categories when the definition has a category,
	 * a few series when it has a series. ranges holds the X, Y and Y2 axis bounds.
	 */
	public void createFakeData( ChartDefinition def, double[] ranges )
	{
		rawCategories = new ArrayList();
		rawSeries = new ArrayList();
		// Without a category or series field a single empty-named entry is used, so a preview
		// still has one group.
		int categories = def.getCategory() == null ? 1 : FAKE_CATEGORIES;
		int series = def.getSeries() == null ? 1 : FAKE_SERIES;
		for( int i = 1; i <= categories; i++ )
			rawCategories.add( def.getCategory() == null ? "" : def.getCategory() + " " + i );
		for( int i = 1; i <= series; i++ )
			rawSeries.add( def.getSeries() == null ? "" : def.getSeries() + " " + i );
		oneGroup = def.getCategory() == null || def.getSeries() == null;
	}

	/**
	 * Fills the model with a chart's data: its categories, its series (an empty series list when
	 * the chart groups by its category only) and its data cube (for each value, for each series,
	 * the value of each category; one series when there are none).
	 */
	public void setData( List categories, List series, List dataCube )
	{
		// The name lists are copied, but the cube is kept as given, so later changes to it show up
		// in getValues.
		rawCategories = categories == null ? new ArrayList() : new ArrayList( categories );
		rawSeries = series == null ? new ArrayList() : new ArrayList( series );
		rawValues = dataCube == null ? new ArrayList() : dataCube;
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

	/** Builds the names shown from the data: swap, then reversal, then the data window, then the filters. */
	public void init()
	{
		// The steps work on index lists rather than names, so reversal and the window keep track
		// of the raw position behind each shown entry.
		List categories = indexes( swapGroup ? rawSeries : rawCategories );
		List series = indexes( swapGroup ? rawCategories : rawSeries );
		if( reverseCategory )
			Collections.reverse( categories );
		if( reverseSeries )
			Collections.reverse( series );
		// The window applies after reversal, so its bounds count from the reversed end; e.g. 5
		// categories reversed with start 0 and end 1 show raw categories 4 and 3.
		categoriesShown = window( categories, categoryStart, categoryEnd );
		seriesShown = window( series, seriesStart, seriesEnd );
		categoryNames = names( swapGroup ? rawSeries : rawCategories, categoriesShown, categoryFilter );
		seriesNames = names( swapGroup ? rawCategories : rawSeries, seriesShown, seriesFilter );
	}

	private static List indexes( List names )
	{
		List indexes = new ArrayList();
		for( int i = 0; i < names.size(); i++ )
			indexes.add( new Integer( i ) );
		return indexes;
	}

	/** The names at the indexes, each run through the filter, if there is one. */
	private static List names( List names, List indexes, ChartDataFilter filter )
	{
		List shown = new ArrayList();
		for( int i = 0; i < indexes.size(); i++ )
		{
			Object name = names.get( ((Integer) indexes.get( i )).intValue() );
			// A filter gets the name and its position among the shown names, not its raw index.
			shown.add( filter == null ? name : filter.filter( name, i ) );
		}
		return shown;
	}

	private static List window( List names, int start, int end )
	{
		int from = start < 0 ? 0 : Math.min( start, names.size() );
		// end is inclusive and bounds past the list are clamped; e.g. start 1 and end 2 on 5 names
		// give positions 1 and 2, and a start after the end gives an empty list.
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

	/**
	 * The values of the value at index value (in the order of the definition's value names) as
	 * shown: [series][category], one series when there are none; a missing value is null.
	 */
	public Number[][] getValues( int value )
	{
		// A value index beyond the cube reads an empty cube, so every entry comes out null.
		List cube = value < rawValues.size() ? (List) rawValues.get( value ) : new ArrayList();
		// At least one row is built, so a chart with no series still gets one row of values, read
		// from raw series 0.
		Number[][] values = new Number[Math.max( seriesShown.size(), 1 )][categoriesShown.size()];
		for( int s = 0; s < values.length; s++ )
		{
			int series = seriesShown.isEmpty() ? 0 : ((Integer) seriesShown.get( s )).intValue();
			for( int c = 0; c < values[s].length; c++ )
			{
				int category = ((Integer) categoriesShown.get( c )).intValue();
				// With swap on, a shown category is a raw series and a shown series is a raw
				// category, so they are swapped back before reading cube[series][category].
				int rawSeries = swapGroup ? category : series, rawCategory = swapGroup ? series : category;
				List row = rawSeries < cube.size() ? (List) cube.get( rawSeries ) : null;
				// Rows or entries the cube lacks, and entries that are not a Number, become null.
				Object v = row == null || rawCategory >= row.size() ? null : row.get( rawCategory );
				values[s][c] = v instanceof Number ? (Number) v : null;
			}
		}
		return values;
	}

	/** The filter of the value labels, or null. */
	public ChartDataFilter getHintFilter()
	{
		return hintFilter;
	}

	/** True when the chart groups by one field only (a category or a series, not both). */
	public boolean isOneGroup()
	{
		return oneGroup;
	}
}
