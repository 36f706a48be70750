/*
 * Converts a chart type between its number and its text; the reverse trims spaces and throws
 * NumberFormatException on text that is not a number.
 */
package chart;

/**
 * The text forms of chart property values. A chart type is written as its type number.
 */
public class ChartPropertyValues
{
	public static String mapTypeFromIntToStr( int chartType )
	{
		return Integer.toString( chartType );
	}

	public static int mapTypeFromStrToInt( String chartType )
	{
		return Integer.parseInt( chartType.trim() );
	}
}
