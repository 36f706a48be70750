/*
 * Reads chart properties from the chart template and its part templates into public fields, which
 * mean nothing beyond their defaults until init runs. init records the chart's resolution and
 * takes the platform properties. It then walks the chart's children by object type, adding each
 * title label's properties and bounds to two lists at the same index, and replacing the legend and
 * paper values. getObjectBounds turns a template's position and size into pixels at the result's
 * resolution.
 */
package jet.datastream;

import chart.properties.ChartCoordinatePaperProperties;
import chart.properties.ChartLabelProperties;
import chart.properties.ChartLegendProperties;
import chart.properties.ChartPlatformProperties;

import guitools.toolkit.Unit;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.report.chart.JetRptChartLabel;
import jet.report.chart.JetRptChartLegend;
import jet.report.chart.JetRptChartPaper;
import jet.report.chart.JetRptChartPlatform;

/**
 * Loads the properties of a chart result and of its parts from their templates, at the result's
 * resolution: the platform's properties and bounds, the paper's, the legend's, and each title
 * label's properties with its bounds, bounds in pixels.
 */
public class DSChartPropertiesLoader
{
	protected DSChartPlatform platform;
	/**
	 * -1 until init runs, so a caller can tell whether properties were loaded and at which
	 * resolution.
	 */
	private int resolution = -1;

	public ChartPlatformProperties platformProperties = new ChartPlatformProperties();
	public Rectangle platformBounds = new Rectangle();
	public ChartCoordinatePaperProperties paperProperties = new ChartCoordinatePaperProperties();
	public Rectangle paperBounds = new Rectangle();
	public ChartLegendProperties legendProperties = new ChartLegendProperties();
	public Rectangle legendBounds = new Rectangle();
	public List labelProperties = new ArrayList();
	public List labelBounds = new ArrayList();

	public DSChartPropertiesLoader(DSChartPlatform platform)
	{
		this.platform = platform;
	}

	/** The resolution the properties were loaded at; -1 before init. */
	public int getResolution()
	{
		return resolution;
	}

	public void init()
	{
		resolution = platform.getResolution();
		if (platform.getTemplate() instanceof JetRptChartPlatform)
			platformProperties = ((JetRptChartPlatform)platform.getTemplate()).getChartPlatformProperties();
		platformBounds = getObjectBounds(platform);
		// The label lists are made anew, so a second init does not add the labels twice.
		labelProperties = new ArrayList();
		labelBounds = new ArrayList();
		Vector children = platform.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JRObjectResult obj = (JRObjectResult)children.elementAt(i);
			Object t = obj.getTemplate();
			switch (obj.getObjectType()) {
			case 69:
				ChartLabelProperties lp = new ChartLabelProperties();
				if (t instanceof JetRptChartLabel)
					lp.setTitleType(((JetRptChartLabel)t).titleType.intValue());
				labelProperties.add(lp);
				labelBounds.add(getObjectBounds(obj));
				break;
			case 70:
				// Legend and paper values are replaced only when the template has the matching
				// class, but their bounds are always taken.
				if (t instanceof JetRptChartLegend)
					legendProperties = ((JetRptChartLegend)t).getChartLegendProperties();
				legendBounds = getObjectBounds(obj);
				break;
			case 72:
				if (t instanceof JetRptChartPaper)
					paperProperties = ((JetRptChartPaper)t).getChartCoordinatePaperProperties();
				paperBounds = getObjectBounds(obj);
				break;
			// Other parts, such as types 74 and 75, are skipped.
			default:
				break;
			}
		}
	}

	/** The bounds of a result in pixels at its resolution, as its template gives them. */
	public static Rectangle getObjectBounds(JRObjectResult obj)
	{
		DSTemplatible t = obj.getTemplate();
		// Uses the result's own resolution, not the one init recorded.
		int res = obj.getResolution();
		return new Rectangle(Unit.convertUnitToPixel(t.getX(obj), res), Unit.convertUnitToPixel(t.getY(obj), res),
				Unit.convertUnitToPixel(t.getWidth(obj), res), Unit.convertUnitToPixel(t.getHeight(obj), res));
	}
}
