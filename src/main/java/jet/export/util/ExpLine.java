/*
 * Holds one line's two end points and an optional style. The style stays null until setLineStyle
 * is called.
 */
package jet.export.util;

/**
 * A straight line of an exported page, from a start to an end point in pixels, with its style.
 */
public class ExpLine
{
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private ExpLineStyle lineStyle;

	public ExpLine(int startX, int startY, int endX, int endY)
	{
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	public int getStartX()
	{
		return startX;
	}

	public int getStartY()
	{
		return startY;
	}

	public int getEndX()
	{
		return endX;
	}

	public int getEndY()
	{
		return endY;
	}

	public ExpLineStyle getLineStyle()
	{
		return lineStyle;
	}

	public void setLineStyle(ExpLineStyle lineStyle)
	{
		this.lineStyle = lineStyle;
	}
}
