/*
 * Describes a line pen as a color pattern, black by default, and a float width, 1 by default, and
 * draws shape outlines with them.
 */
package chart.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * How a line of a chart is drawn: its color and width.
 */
public class ChartPenStyle
{
	private ChartColorPattern penColor = new ChartColorPattern( Color.black );
	private float penWidth = 1f;

	public ChartColorPattern getPenColor()
	{
		return penColor;
	}

	public void setPenColor( ChartColorPattern color )
	{
		penColor = color;
	}

	public float getPenWidth()
	{
		return penWidth;
	}

	public void setPenWidth( float width )
	{
		penWidth = width;
	}

	/** Draws the outline of shape with this pen; the graphics keep their stroke. */
	public void draw( Graphics2D g, Shape shape )
	{
		// Only the stroke is saved and put back; the color set below stays on the graphics
		// afterwards.
		Stroke old = g.getStroke();
		g.setColor( penColor.getColor() );
		// A new stroke is built on every call from the current width, so a width change takes
		// effect on the next draw.
		g.setStroke( new BasicStroke( penWidth ) );
		g.draw( shape );
		g.setStroke( old );
	}
}
