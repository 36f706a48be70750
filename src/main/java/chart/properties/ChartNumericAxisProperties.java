/*
 * Adds a value range to the axis properties; both bounds start at 0, and the setters keep no order
 * between them, so min may exceed max.
 */
package chart.properties;

/**
 * The properties of a value axis: the range of values it shows.
 */
public class ChartNumericAxisProperties extends ChartAxisProperties
{
	private double minValue;
	private double maxValue;

	public double getMinValue()
	{
		return minValue;
	}

	public void setMinValue( double v )
	{
		minValue = v;
	}

	public double getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue( double v )
	{
		maxValue = v;
	}
}
