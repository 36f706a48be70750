/*
 * Wraps one fixed color as a fill, and offers a helper that turns a transparence into an alpha
 * channel.
 */
package chart.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A fill of one color.
 */
public class ChartColorPattern extends ChartFillPattern
{
	private final Color color;

	public ChartColorPattern( Color color )
	{
		this.color = color;
	}

	public Color getColor()
	{
		return color;
	}

	/**
	 * The color with the given transparence: 0 is opaque, 1 fully transparent.
	 */
	public static Color transparent( Color color, float transparence )
	{
		// Transparence is clamped to 0..1 before scaling, so 0.5 gives round(127.5) = 128, and 2
		// gives alpha 0.
		int alpha = Math.round( (1f - Math.max( 0f, Math.min( 1f, transparence ) )) * 255 );
		return new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );
	}

	public void fill( Graphics2D g, Shape shape )
	{
		// The graphics keep this color after the fill.
		g.setColor( color );
		g.fill( shape );
	}
}
