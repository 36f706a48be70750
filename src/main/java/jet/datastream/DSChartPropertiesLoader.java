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
 * resolution: the platform's properties (I) and bounds (D), the paper's (Z, F), the legend's (C,
 * J), and each title label's properties (B) with its bounds (S), bounds in pixels.
 */
public class DSChartPropertiesLoader
{
	protected DSChartPlatform platform;
	private int resolution = -1;

	public ChartPlatformProperties I = new ChartPlatformProperties();
	public Rectangle D = new Rectangle();
	public ChartCoordinatePaperProperties Z = new ChartCoordinatePaperProperties();
	public Rectangle F = new Rectangle();
	public ChartLegendProperties C = new ChartLegendProperties();
	public Rectangle J = new Rectangle();
	public List B = new ArrayList();
	public List S = new ArrayList();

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
			I = ((JetRptChartPlatform)platform.getTemplate()).getChartPlatformProperties();
		D = getObjectBounds(platform);
		B = new ArrayList();
		S = new ArrayList();
		Vector children = platform.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JRObjectResult obj = (JRObjectResult)children.elementAt(i);
			Object t = obj.getTemplate();
			switch (obj.getObjectType()) {
			case 69:
				ChartLabelProperties lp = new ChartLabelProperties();
				if (t instanceof JetRptChartLabel)
					lp.setTitleType(((JetRptChartLabel)t).titleType.intValue());
				B.add(lp);
				S.add(getObjectBounds(obj));
				break;
			case 70:
				if (t instanceof JetRptChartLegend)
					C = ((JetRptChartLegend)t).getChartLegendProperties();
				J = getObjectBounds(obj);
				break;
			case 72:
				if (t instanceof JetRptChartPaper)
					Z = ((JetRptChartPaper)t).getChartCoordinatePaperProperties();
				F = getObjectBounds(obj);
				break;
			default:
				break;
			}
		}
	}

	/** The bounds of a result in pixels at its resolution, as its template gives them. */
	public static Rectangle getObjectBounds(JRObjectResult obj)
	{
		DSTemplatible t = obj.getTemplate();
		int res = obj.getResolution();
		return new Rectangle(Unit.convertUnitToPixel(t.getX(obj), res), Unit.convertUnitToPixel(t.getY(obj), res),
				Unit.convertUnitToPixel(t.getWidth(obj), res), Unit.convertUnitToPixel(t.getHeight(obj), res));
	}
}
