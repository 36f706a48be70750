/*
 * Holds a text's font size, 12 by default, and its font style, 0 by default, as plain ints with no
 * range check.
 */
package chart.graphics;

/**
 * How a text of a chart (a hint, a label) is written: its font size and font style.
 */
public class ChartTextStyle
{
	private int fontSize = 12;
	private int fontStyle;

	public int getFontSize()
	{
		return fontSize;
	}

	public void setFontSize( int size )
	{
		fontSize = size;
	}

	public int getFontStyle()
	{
		return fontStyle;
	}

	public void setFontStyle( int style )
	{
		fontStyle = style;
	}
}
