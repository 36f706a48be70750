/*
 * Gathers the parts of a chart and drives its drawing by handing init, locate and paint on to the
 * paper, each skipped while no paper has been added. A caller builds it from a definition, data
 * model and properties, adds the paper, legend and labels, then calls init before locate and
 * locate before paint, since a flat paper makes its graph in init. Only one paper and one legend
 * are held, so adding another replaces the first, while labels build up in the order they are
 * added.
 */
package chart;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import chart.data.ChartDataSetModel;
import chart.properties.ChartPlatformProperties;

/**
 * The whole of a chart: its definition, its data, its properties, its place, its paper, its
 * legend, if it shows one, and its labels.
 * init(), locate() and paint() hand on to the paper, which draws its graphs; the rest of the
 * chart renderer is not part of this build, so the other parts keep the places they are given and
 * draw nothing.
 */
public class ChartPlatform
{
	private ChartDefinition definition;
	private ChartDataSetModel model;
	private ChartPlatformProperties properties;
	private Rectangle bounds = new Rectangle();
	private ChartCoordinatePaper paper;
	private ChartLegend legend;
	private final List labels = new ArrayList();

	public ChartPlatform()
	{
	}

	public ChartPlatform( ChartDefinition definition, ChartDataSetModel model, ChartPlatformProperties properties )
	{
		this.definition = definition;
		this.model = model;
		this.properties = properties;
	}

	public ChartDefinition getChartDefinition()
	{
		return definition;
	}

	public ChartDataSetModel getChartDataSetModel()
	{
		return model;
	}

	public ChartPlatformProperties getChartPlatformProperties()
	{
		return properties;
	}

	public ChartLegend getChartLegend()
	{
		return legend;
	}

	public void setChartLegend( ChartLegend legend )
	{
		this.legend = legend;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds( Rectangle r )
	{
		bounds = new Rectangle( r );
	}

	public void add( ChartCoordinatePaper paper )
	{
		this.paper = paper;
	}

	/** Adds the legend; layer is the drawing layer the renderer would give it. */
	public void add( ChartLegend legend, int layer )
	{
		// The layer is not stored, so this does the same as setChartLegend.
		this.legend = legend;
	}

	/** Adds a label; layer is the drawing layer the renderer would give it. */
	public void add( ChartLabel label, int layer )
	{
		labels.add( label );
	}

	public ChartCoordinatePaper getPaper()
	{
		return paper;
	}

	public List getLabels()
	{
		// The list itself is returned, so callers see and can change the labels held.
		return labels;
	}

	public void init()
	{
		if( paper != null )
			paper.init();
	}

	public void locate()
	{
		if( paper != null )
			paper.locate();
	}

	public void paint( Graphics2D g )
	{
		if( paper != null )
			paper.paint( g );
	}
}
