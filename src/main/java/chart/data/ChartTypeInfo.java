/*
 * Splits a packed chart type int into its low-byte primary type and its second-byte sub type.
 */
package chart.data;

/**
 * Reads a chart type number: the low byte is the primary type (bar, line, pie ...), the next byte
 * the sub type (a sub type of 768 is 3 << 8).
 */
public class ChartTypeInfo
{
	public static int getPrimType( int chartType )
	{
		return chartType & 0xFF;
	}

	public static int getSubType( int chartType )
	{
		return chartType & 0xFF00;
	}

	/** The place of a chart type among the built-in types: its primary type, then its sub type. */
	public static int[] getIndexOfBuildInTypes( int chartType )
	{
		// The sub type is shifted back down here, so 770 (0x0302) gives {2, 3}, while getSubType
		// alone returns 768.
		return new int[] { getPrimType( chartType ), getSubType( chartType ) >> 8 };
	}
}
