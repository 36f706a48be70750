/*
 * Paints value labels for the series from fromSeries up to but not including toSeries, using the
 * current font of the Graphics it is given.
 */
package chart.chart2d;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;

/**
 * Writes the value of each data point beside it: above (position 1), below (2), or on it (any
 * other position but 0). points holds the screen point of series s and category c at
 * s * categoryCount + c.
 */
public class Graph2DStaticHint
{
	private final Graphics2D g;
	private final ChartDataSet dataset;
	private final float[][] points;
	private final int fromSeries;
	private final int toSeries;
	private final int position;

	public Graph2DStaticHint( Graphics2D g, ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer,
		float[][] points, int fromSeries, int toSeries, int position )
	{
		this.g = g;
		this.dataset = dataset;
		this.points = points;
		this.fromSeries = fromSeries;
		this.toSeries = toSeries;
		this.position = position;
	}

	public void paint()
	{
		if( position == 0 || !(dataset instanceof Chart1DDataSet) )
			return;
		Chart1DDataSet data = (Chart1DDataSet) dataset;
		int categories = data.getCategorySize();
		FontMetrics fm = g.getFontMetrics();
		for( int s = fromSeries; s < toSeries; s++ )
		{
			for( int c = 0; c < categories; c++ )
			{
				// A missing value formats as null, so gaps get no label.
				String label = data.getFormatedHintValue( data.getValue( s, c ) );
				if( label == null )
					continue;
				float[] p = points[s * categories + c];
				// The label is centred across the point; e.g. with a descent of 3, position 1 puts
				// its baseline 5 pixels above the point, position 2 puts its top about 2 pixels
				// below, and other positions centre the text on the point by half of ascent minus
				// descent.
				int x = (int) p[0] - fm.stringWidth( label ) / 2;
				int y = (int) p[1];
				if( position == 1 )
					y -= fm.getDescent() + 2;
				else if( position == 2 )
					y += fm.getAscent() + 2;
				else
					y += (fm.getAscent() - fm.getDescent()) / 2;
				g.drawString( label, x, y );
			}
		}
	}
}
