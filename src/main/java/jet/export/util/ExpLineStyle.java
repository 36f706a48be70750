/*
 * Describes one border as a width, a color and a CSS border style name. The no-argument
 * constructor gives width 0, a null color and "none".
 */
package jet.export.util;

import java.awt.Color;

/**
 * One border line of an exported box: its width in pixels, its color and its CSS border style.
 * The report's line styles are 0 none, 1 solid, 2 dash, 3 dotted, 4 dash-dot and 5 double.
 */
public class ExpLineStyle
{
	/**
	 * The CSS border style of each report line style; CSS has no dash-dot, so it is drawn dashed.
	 */
	public static final String[] borderStyle = {"none", "solid", "dashed", "dotted", "dashed", "double"};

	private int lineWidth;
	private Color color;
	/**
	 * The style is stored as the CSS name, not as the number, so getLineStyle gives text that can
	 * be written straight into the output.
	 */
	private String lineStyle = borderStyle[0];

	public ExpLineStyle()
	{
	}

	public ExpLineStyle(int lineWidth, Color color, int style)
	{
		this.lineWidth = lineWidth;
		this.color = color;
		setLineStyle(style);
	}

	public int getLineWidth()
	{
		return lineWidth;
	}

	public void setLineWidth(int lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public String getLineStyle()
	{
		return lineStyle;
	}

	/**
	 * A style outside the known ones counts as none.
	 */
	public void setLineStyle(int style)
	{
		// For example, 4 gives "dashed" and 5 gives "double". Anything outside 0 to 5, such as 7
		// or -1, gives "none".
		lineStyle = (style >= 0 && style < borderStyle.length) ? borderStyle[style] : borderStyle[0];
	}
}
