/*
 * Keeps a pen's colour and thickness as two prefixed properties. It converts them to and from a
 * chart library ChartPenStyle.
 */
package jet.report.chart;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartPenStyle;

import java.awt.Color;

import jet.controls.JetColor;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;
import jet.report.JRObjectTemplate;

/**
 * A pen of a chart (the contour, an axis line, the tick marks ...): its colour and thickness.
 */
public class JetChartPenStyle extends JetChartPropertyGroup
{
	public JetColor color;
	public JetUnitNumber thickness;

	public JetChartPenStyle(JetObject owner, String prefix)
	{
		super(owner, prefix);
		color = (JetColor)keep(new JetColor(owner, name("PenColor"), Color.black));
		// The starting thickness is what JRObjectTemplate.convertSize gives for 1.
		thickness = (JetUnitNumber)keep(new JetUnitNumber(owner, name("PenThickness"), JRObjectTemplate.convertSize(1)));
	}

	public ChartPenStyle getChartPenStyle()
	{
		ChartPenStyle pen = new ChartPenStyle();
		// A missing colour is written as black, so the pen always has one.
		pen.setPenColor(new ChartColorPattern(color.get() == null ? Color.black : color.get()));
		pen.setPenWidth(thickness.get());
		return pen;
	}

	public void setChartPenStyle(ChartPenStyle pen)
	{
		if (pen == null)
			return;
		// A pen without a colour keeps the stored colour, but its width is still taken.
		if (pen.getPenColor() != null)
			color.set(pen.getPenColor().getColor());
		// The width is cast to int, dropping any fraction.
		thickness.set((int)pen.getPenWidth());
	}
}
