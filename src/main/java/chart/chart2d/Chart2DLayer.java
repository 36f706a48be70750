/*
 * Maps points from paper to screen coordinates by adding the paper's current top-left corner;
 * screen must have at least as many rows as paperPoints, each with two or more entries.
 */
package chart.chart2d;

import java.awt.Rectangle;

/**
 * Places points computed on the paper (from its top left corner) on the screen.
 */
public class Chart2DLayer
{
	protected final Chart2DPaper paper;

	public Chart2DLayer( Chart2DPaper paper )
	{
		this.paper = paper;
	}

	/** Writes into screen each point of paperPoints moved by the place of the paper. */
	public void toScreen( float[][] paperPoints, float[][] screen )
	{
		Rectangle b = paper.getBounds();
		for( int i = 0; i < paperPoints.length; i++ )
		{
			screen[i][0] = paperPoints[i][0] + b.x;
			screen[i][1] = paperPoints[i][1] + b.y;
		}
	}
}
