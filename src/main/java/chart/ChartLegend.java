/*
 * Holds the legend's node style for each series and its place; the constructor that takes
 * properties reads only their icon style list, ignores the platform, and leaves the list null when
 * there are no properties.
 */
package chart;

import java.awt.Rectangle;

import chart.properties.ChartLegendProperties;

/**
 * The legend of a chart: the node style the user chose for each series, and its place.
 */
public class ChartLegend
{
	private int[] iconStyles;
	private Rectangle bounds = new Rectangle();

	public ChartLegend( int[] iconStyles )
	{
		this.iconStyles = iconStyles;
	}

	public ChartLegend( ChartPlatform platform, ChartLegendProperties properties )
	{
		this( properties == null ? null : properties.getIconStyleList() );
	}

	public int[] getIconStyleList()
	{
		return iconStyles;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds( Rectangle r )
	{
		bounds = new Rectangle( r );
	}
}
