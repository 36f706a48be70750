/*
 * Immutable bundle of an AWT Graphics with the x and y offset of the text on it, handed to
 * Field.paint so that a field draws at its place.
 */
package jet.textobj;

import java.awt.Graphics;

/**
 * The graphics rich text objects paint on, with the place of the text on it.
 */
public class ExtGraphics
{
	private final Graphics graphics;
	private final int offX;
	private final int offY;

	public ExtGraphics( Graphics graphics, int offX, int offY )
	{
		this.graphics = graphics;
		this.offX = offX;
		this.offY = offY;
	}

	public Graphics getGraphics()
	{
		return graphics;
	}

	public int getOffX()
	{
		return offX;
	}

	public int getOffY()
	{
		return offY;
	}
}
