/*
 * Base of the flat and 3D papers: keeps the paper's place as its own copy of the rectangle given,
 * and offers the init, locate and paint hooks ChartPlatform hands on to.
 */
package chart;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The paper of a chart, flat or 3D: the place in the chart where the graphs are drawn.
 */
public abstract class ChartCoordinatePaper
{
	private Rectangle bounds = new Rectangle();

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds( Rectangle r )
	{
		bounds = new Rectangle( r );
	}

	/** Prepares the graphs of the paper from its chart's data; a paper of its own draws none. */
	public void init()
	{
	}

	public void locate()
	{
	}

	public void paint( Graphics2D g )
	{
	}
}
