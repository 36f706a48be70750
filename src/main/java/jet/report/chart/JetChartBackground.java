/*
 * Creates the border and fill properties of a chart background on its owner under one prefix. It
 * copies the border style and the pen to and from a ChartBackground of the chart library.
 */
package jet.report.chart;

import chart.graphics.ChartBackground;

import jet.controls.JetEnumeration;
import jet.controls.JetObject;

/**
 * The background of a chart or of its paper: the style of its border (0 for none), the pen the
 * border is drawn with and the fill inside it.
 */
public class JetChartBackground extends JetChartPropertyGroup
{
	public JetEnumeration borderStyle;
	public JetChartPenStyle borderPen;
	public JetChartFillPattern fillPattern;

	public JetChartBackground(JetObject owner, String prefix)
	{
		super(owner, prefix);
		// Names take the prefix, so prefix Legend gives LegendBorderStyle, LegendBorderPenColor
		// and LegendFillPatternType; keep records each name for addToGroup.
		borderStyle = (JetEnumeration)keep(new JetEnumeration(owner, name("BorderStyle"), 0));
		borderPen = new JetChartPenStyle(owner, name("Border"));
		keep(borderPen);
		fillPattern = new JetChartFillPattern(owner, name("Fill"));
		keep(fillPattern);
	}

	public ChartBackground getChartBackground()
	{
		ChartBackground b = new ChartBackground();
		b.setBorderStyle(borderStyle.intValue());
		b.setPen(borderPen.getChartPenStyle());
		return b;
	}

	public void setChartBackground(ChartBackground b)
	{
		// A null background leaves every property as it is.
		if (b == null)
			return;
		borderStyle.set(b.getBorderStyle());
		borderPen.setChartPenStyle(b.getPen());
	}
}
