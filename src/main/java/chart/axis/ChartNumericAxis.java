/*
 * Holds an axis's value range, fixed at construction, and a radar arrow style that can be set
 * later; Chart2DPaper always builds one with max above min.
 */
package chart.axis;

/**
 * A value axis: the range of values it shows, and on radar charts the style of the arrows at
 * the ends of the spokes.
 */
public class ChartNumericAxis
{
	private double min;
	private double max;
	private int radarArrowStyle;

	public ChartNumericAxis( double min, double max )
	{
		this.min = min;
		this.max = max;
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}

	public void setRadarArrowStyle( int style )
	{
		radarArrowStyle = style;
	}

	public int getRadarArrowStyle()
	{
		return radarArrowStyle;
	}
}
