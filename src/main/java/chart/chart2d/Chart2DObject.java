/*
 * Base for graphs on a flat paper. The constructor ties a graph to its data, paper and layer and
 * reads the graph properties from the paper, so the paper must have properties. init gives each
 * series a fill, and subclasses then place their points, paint them and answer hit tests through
 * the abstract methods.
 */
package chart.chart2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;
import chart.properties.ChartGraphProperties;

/**
 * A graph drawn on a flat paper: it reads its data and the paper's properties in init, places
 * its points in locate, paints them and finds what lies under a point.
 */
public abstract class Chart2DObject
{
	/**
	 * Fallback fill colors, reused in turn when there are more series than colors.
	 */
	private static final Color[] PALETTE = { new Color( 0x3366cc ), new Color( 0xdc3912 ), new Color( 0xff9900 ),
		new Color( 0x109618 ), new Color( 0x990099 ), new Color( 0x0099c6 ) };

	protected ChartDataSet dataset;
	protected Chart2DPaper paper;
	protected Chart2DLayer layer;
	protected ChartGraphProperties objectProperties;
	/** The fill of each series. */
	protected ChartFillPattern[] seriesPattern;
	/** {series, category} of the last item found by search, or null. */
	protected int[] drilldown;
	/** Where value labels go; 0 shows none. */
	protected int valueLabelPosition = 0;

	Chart2DObject( ChartDataSet data, Chart2DPaper paper, Chart2DLayer layer )
	{
		this.dataset = data;
		this.paper = paper;
		this.layer = layer;
		this.objectProperties = paper.getProperties().getGraphProperties();
	}

	/** Gives each series without a fill one of the palette colors. */
	public void init()
	{
		// Only a Chart1DDataSet reports a series count; any other data set gets no fills.
		int count = dataset instanceof Chart1DDataSet ? ((Chart1DDataSet) dataset).getSeriesSize() : 0;
		// Patterns are rebuilt only when missing or too short, keeping those set through
		// setSeriesPatterns; e.g. 8 series with none set get palette colors 0 to 5, then 0 and 1
		// again.
		if( seriesPattern == null || seriesPattern.length < count )
		{
			ChartFillPattern[] p = new ChartFillPattern[count];
			for( int s = 0; s < count; s++ )
			{
				if( seriesPattern != null && s < seriesPattern.length && seriesPattern[s] != null )
					p[s] = seriesPattern[s];
				else
					p[s] = new ChartColorPattern( PALETTE[s % PALETTE.length] );
			}
			seriesPattern = p;
		}
	}

	public void setSeriesPatterns( ChartFillPattern[] patterns )
	{
		seriesPattern = patterns;
	}

	public void setValueLabelPosition( int position )
	{
		valueLabelPosition = position;
	}

	public int[] getDrilldown()
	{
		return drilldown;
	}

	public abstract void locate();

	public abstract void paint( Graphics2D g );

	public abstract boolean contains( int x, int y );

	public abstract String[] search( int x, int y );

	public abstract int searchSeries( int x, int y );

	public abstract float[][] getStaticHintLocation();

	public abstract Shape getShapeBySeries( int series );

	public abstract Shape getShapeByItem( int series, int category );
}
