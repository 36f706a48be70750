/*
 * Turns the chart's data into a single radar graph and passes locate and paint on to it. init
 * walks the data sets, adding up their value counts to find where each set's values start. For the
 * first radar set it reads those values from the model, builds the names, an axis and a
 * Chart1DDataSet, then makes and initialises the graph. The model must have run its own init
 * first, so that its shown names and indexes are ready.
 */
package chart.chart2d;

import java.awt.Graphics2D;
import java.util.List;

import chart.ChartCoordinatePaper;
import chart.ChartPlatform;
import chart.axis.ChartNumericAxis;
import chart.data.Chart1DDataSet;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.properties.ChartCoordinatePaperProperties;

/**
 * The flat paper graphs are drawn on: its place, its value axis and the chart it belongs to
 * (platform), whose legend may override the node style of each series.
 */
public class Chart2DPaper extends ChartCoordinatePaper
{
	/** The value axis. */
	public ChartNumericAxis valueAxis;
	/** The chart this paper belongs to. */
	public ChartPlatform platform;

	private final ChartCoordinatePaperProperties properties;
	/** The graph drawn on the paper, or null. */
	Chart2DObject graph;

	public Chart2DPaper( ChartPlatform platform, ChartCoordinatePaperProperties properties )
	{
		this.platform = platform;
		this.properties = properties;
	}

	public ChartCoordinatePaperProperties getProperties()
	{
		return properties;
	}

	/**
	 * Makes the graph of the chart's first data set whose primary type is radar (5): the model's
	 * values of that data set, an axis from 0 (or the least value) to the greatest. Other types
	 * are not drawn.
	 */
	public void init()
	{
		graph = null;
		ChartDataSetModel model = platform.getChartDataSetModel();
		ChartDataSetInfo[] infos = platform.getChartDefinition() == null ? new ChartDataSetInfo[0] : platform.getChartDefinition().getChartDataSetInfos();
		int value = 0;
		// value grows by each set's value count as the loop passes it, so it points at the first
		// value of set i; e.g. with sets of 2 and 3 values where the second is radar, index 2 is
		// read.
		for( int i = 0; model != null && i < infos.length; value += infos[i++].getValueNames().length )
		{
			if( ChartTypeInfo.getPrimType( infos[i].getChartType() ) != 5 )
				continue;
			Number[][] values = model.getValues( value );
			String[] series = new String[values.length];
			double min = 0, max = 0;
			for( int s = 0; s < values.length; s++ )
			{
				// A series without a shown name, such as the single series of a chart with no
				// series, gets an empty name.
				series[s] = s < model.getSeriesNames().size() ? String.valueOf( model.getSeriesNames().get( s ) ) : "";
				for( int c = 0; c < values[s].length; c++ )
				{
					min = values[s][c] == null ? min : Math.min( min, values[s][c].doubleValue() );
					max = values[s][c] == null ? max : Math.max( max, values[s][c].doubleValue() );
				}
			}
			List categories = model.getCategoryNames();
			String[] names = new String[categories.size()];
			for( int c = 0; c < names.length; c++ )
				names[c] = String.valueOf( categories.get( c ) );
			// When every value is 0 or missing, max equals min, so the axis is widened to min + 1
			// to keep a non-zero span.
			valueAxis = new ChartNumericAxis( min, max > min ? max : min + 1 );
			Chart1DDataSet data = new Chart1DDataSet( series, names, values );
			data.setHintFilter( model.getHintFilter() );
			graph = new Graph2DRadar( data, this, new Chart2DRadarLayer( this ) );
			graph.init();
			return;
		}
	}

	public void locate()
	{
		if( graph != null )
			graph.locate();
	}

	public void paint( Graphics2D g )
	{
		if( graph != null )
			graph.paint( g );
	}

	/** The node style to draw: the one chosen in the legend when there is one, else nodeStyle. */
	public int formatLineNode( int nodeStyle, int legendStyle )
	{
		return legendStyle >= 0 ? legendStyle : nodeStyle;
	}
}
