/*
 * Pairs a border style int, 0 by default, with a pen; each background builds its own pen, which is
 * shared only when setPen hands in one used elsewhere.
 */
package chart.graphics;

/**
 * The background of a chart or of its paper: the style of its border (0 for none) and the pen
 * the border is drawn with.
 */
public class ChartBackground
{
	private int borderStyle;
	private ChartPenStyle pen = new ChartPenStyle();

	public int getBorderStyle()
	{
		return borderStyle;
	}

	public void setBorderStyle( int style )
	{
		borderStyle = style;
	}

	public ChartPenStyle getPen()
	{
		return pen;
	}

	public void setPen( ChartPenStyle pen )
	{
		this.pen = pen;
	}
}
