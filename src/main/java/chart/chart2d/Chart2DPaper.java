package chart.chart2d;

import chart.ChartCoordinatePaper;
import chart.ChartPlatform;
import chart.axis.ChartNumericAxis;
import chart.properties.ChartCoordinatePaperProperties;

/**
 * The flat paper graphs are drawn on: its place, its value axis (C) and the chart it belongs to
 * (I), whose legend may override the node style of each series.
 */
public class Chart2DPaper extends ChartCoordinatePaper
{
	/** The value axis. */
	public ChartNumericAxis C;
	/** The chart this paper belongs to. */
	public ChartPlatform I;

	private final ChartCoordinatePaperProperties properties;

	public Chart2DPaper( ChartPlatform platform, ChartCoordinatePaperProperties properties )
	{
		this.I = platform;
		this.properties = properties;
	}

	public ChartCoordinatePaperProperties getProperties()
	{
		return properties;
	}

	/** The node style to draw: the one chosen in the legend when there is one, else nodeStyle. */
	public int formatLineNode( int nodeStyle, int legendStyle )
	{
		return legendStyle >= 0 ? legendStyle : nodeStyle;
	}
}
