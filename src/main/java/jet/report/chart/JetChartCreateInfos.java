/*
 * Holds the three inputs of a new chart. The fields are set once in the constructor and only read
 * through the getters.
 */
package jet.report.chart;

import chart.ChartDefinition;

import java.util.Hashtable;

import jet.controls.JetObject;

/**
 * What a new chart is made from: its definition, the data set it takes its data from, and its
 * titles by title type (1 the chart's, 2 the category axis', 3 the value axis', 4 the second value
 * axis').
 */
public class JetChartCreateInfos
{
	private ChartDefinition chartDefinition;
	private JetObject dataset;
	private Hashtable titles;

	public JetChartCreateInfos(ChartDefinition chartDefinition, JetObject dataset, Hashtable titles)
	{
		this.chartDefinition = chartDefinition;
		this.dataset = dataset;
		// A null title table becomes an empty one, so getTitles never returns null.
		this.titles = titles == null ? new Hashtable() : titles;
	}

	public ChartDefinition getChartDefinition()
	{
		return chartDefinition;
	}

	public JetObject getDataset()
	{
		return dataset;
	}

	public Hashtable getTitles()
	{
		return titles;
	}
}
