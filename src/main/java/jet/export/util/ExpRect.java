/*
 * Holds a box's geometry, background and four independent border styles. The no-argument
 * constructor gives a zero box with a null background.
 */
package jet.export.util;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A box of an exported page in pixels: its position and size, its background color and its
 * four border lines (each one without a line until it is set).
 */
public class ExpRect
{
	private int x;
	private int y;
	private int width;
	private int height;
	private Color bgColor;
	/**
	 * Each side starts with its own ExpLineStyle set to "none", so every getter returns a non-null
	 * border even when no border was set.
	 */
	private ExpLineStyle topBorder = new ExpLineStyle();
	private ExpLineStyle bottomBorder = new ExpLineStyle();
	private ExpLineStyle leftBorder = new ExpLineStyle();
	private ExpLineStyle rightBorder = new ExpLineStyle();

	public ExpRect()
	{
	}

	public ExpRect(int x, int y, int width, int height)
	{
		setRect(x, y, width, height);
	}

	public ExpRect(Rectangle r)
	{
		// The values are copied out, so later changes to r do not move the box.
		this(r.x, r.y, r.width, r.height);
	}

	public void setRect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public Rectangle getBounds()
	{
		// A new Rectangle is made on each call, so changing it leaves this box unchanged.
		return new Rectangle(x, y, width, height);
	}

	public Color getBgColor()
	{
		return bgColor;
	}

	public void setBgColor(Color bgColor)
	{
		this.bgColor = bgColor;
	}

	/**
	 * Sets the same line on all four sides.
	 */
	public void setBorderStyle(int lineWidth, Color color, int style)
	{
		// Each side gets its own new ExpLineStyle, so a later change to one side's object does not
		// affect the others.
		setTopBorder(lineWidth, color, style);
		setBottomBorder(lineWidth, color, style);
		setLeftBorder(lineWidth, color, style);
		setRightBorder(lineWidth, color, style);
	}

	public ExpLineStyle getTopBorder()
	{
		return topBorder;
	}

	public void setTopBorder(int lineWidth, Color color, int style)
	{
		// The setter replaces the whole object rather than changing it, so an ExpLineStyle
		// returned earlier by getTopBorder keeps its old values.
		topBorder = new ExpLineStyle(lineWidth, color, style);
	}

	public ExpLineStyle getBottomBorder()
	{
		return bottomBorder;
	}

	public void setBottomBorder(int lineWidth, Color color, int style)
	{
		bottomBorder = new ExpLineStyle(lineWidth, color, style);
	}

	public ExpLineStyle getLeftBorder()
	{
		return leftBorder;
	}

	public void setLeftBorder(int lineWidth, Color color, int style)
	{
		leftBorder = new ExpLineStyle(lineWidth, color, style);
	}

	public ExpLineStyle getRightBorder()
	{
		return rightBorder;
	}

	public void setRightBorder(int lineWidth, Color color, int style)
	{
		rightBorder = new ExpLineStyle(lineWidth, color, style);
	}
}
