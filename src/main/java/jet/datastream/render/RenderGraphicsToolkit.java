/*
 * Decides whether a render can draw on the given graphics directly or needs an image to draw into
 * first.
 */
package jet.datastream.render;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Gives a render a 2D graphics to draw on.
 */
public class RenderGraphicsToolkit
{
	/**
	 * Null when the graphics are already 2D graphics (draw on them directly); else a transparent
	 * image of the bounds' size, whose graphics are drawn on and which is then drawn onto g.
	 */
	public static BufferedImage convertGraphicsToGraphics2D(Graphics g, Rectangle bounds)
	{
		if (g instanceof Graphics2D)
			return null;
		// Each side is at least 1, since BufferedImage rejects a width or height of 0.
		return new BufferedImage(Math.max(1, bounds.width), Math.max(1, bounds.height), BufferedImage.TYPE_INT_ARGB);
	}
}
