/*
 * Fills a node in the current color inside a width by height box centred on the point; the
 * triangle rises from the middle of the top edge, the diamond touches the middle of each side, and
 * any other shape number draws nothing.
 */
package chart.chart2d;

import java.awt.Graphics2D;
import java.awt.Polygon;

/**
 * Draws the node that marks a data point: none (0), square (1), circle (2), triangle (3) or
 * diamond (4), centred on the point.
 */
public class Graph2DLineNode
{
	public void drawNode( Graphics2D g, int x, int y, int shape, int width, int height )
	{
		int l = x - width / 2;
		int t = y - height / 2;
		switch( shape )
		{
		case 1:
			g.fillRect( l, t, width, height );
			break;
		case 2:
			g.fillOval( l, t, width, height );
			break;
		case 3:
			g.fillPolygon( new Polygon( new int[] { x, l + width, l }, new int[] { t, t + height, t + height }, 3 ) );
			break;
		case 4:
			g.fillPolygon( new Polygon( new int[] { x, l + width, x, l }, new int[] { t, y, t + height, y }, 4 ) );
			break;
		default:
			break;
		}
	}
}
