/*
 * Pairs a border pen with a fill pattern; both start null and are stored by reference, so one
 * instance set as both wall and floor ties the two together.
 */
package chart.properties;

import chart.graphics.ChartFillPattern;
import chart.graphics.ChartPenStyle;

/**
 * The wall or the floor of a 3D chart: its border pen and its fill, handed between the paper
 * properties and the report's wall property.
 */
public class ChartWallProperties
{
	private ChartPenStyle borderPen;
	private ChartFillPattern fillPattern;

	public ChartPenStyle getBorderPen()
	{
		return borderPen;
	}

	public void setBorderPen( ChartPenStyle v )
	{
		borderPen = v;
	}

	public ChartFillPattern getFillPattern()
	{
		return fillPattern;
	}

	public void setFillPattern( ChartFillPattern v )
	{
		fillPattern = v;
	}
}
