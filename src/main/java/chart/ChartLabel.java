/*
 * Holds one chart label's properties, fixed at construction, with a title type and a place that
 * can change; setBounds stores a copy, so later changes to the caller's rectangle do not move the
 * label.
 */
package chart;

import java.awt.Rectangle;

import chart.properties.ChartLabelProperties;

/**
 * A label (a title) of a chart: its properties, which title it is and its place.
 */
public class ChartLabel
{
	private final ChartLabelProperties properties;
	private int titleType;
	private Rectangle bounds = new Rectangle();

	public ChartLabel( ChartLabelProperties properties )
	{
		this.properties = properties;
	}

	public ChartLabelProperties getProperties()
	{
		return properties;
	}

	public int getTitleType()
	{
		return titleType;
	}

	public void setTitleType( int type )
	{
		titleType = type;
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
