/*
 * Converts between values and their base 10 logarithms for log scales; for example, log10(1000) is
 * 3 and power10(3) is 1000.
 */
package chart.util;

/**
 * The arithmetic of chart scales: the base 10 logarithm of a value on a log scale, and back.
 */
public class ChartMath
{
	/** The base 10 logarithm of number, or null for null. */
	public static Number log10( Number number )
	{
		if( number == null )
			return null;
		// Zero gives negative infinity and a negative number gives NaN; both are passed through
		// unchecked.
		return Double.valueOf( Math.log10( number.doubleValue() ) );
	}

	/** 10 raised to the power value, the inverse of log10. */
	public static double power10( double value )
	{
		return Math.pow( 10d, value );
	}
}
