/*
 * Keeps how a chart area is filled as three properties under one prefix. It converts the colour to
 * and from a chart library fill pattern.
 */
package jet.report.chart;

import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;

import java.awt.Color;

import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetObject;

/**
 * How an area of a chart is filled: the kind of fill, its colour, and the image file an image fill
 * uses.
 */
public class JetChartFillPattern extends JetChartPropertyGroup
{
	public JetEnumeration type;
	public JetColor color;
	public JetImgProperty imageFile;

	public JetChartFillPattern(JetObject owner, String prefix)
	{
		super(owner, prefix);
		type = (JetEnumeration)keep(new JetEnumeration(owner, name("PatternType"), 0));
		// The colour starts as white.
		color = (JetColor)keep(new JetColor(owner, name("PatternColor"), Color.white, true));
		imageFile = (JetImgProperty)keep(new JetImgProperty(owner, name("PatternImageFile")));
	}

	public ChartFillPattern getChartFillPattern()
	{
		// Always returns a colour pattern, white when no colour is set.
		return new ChartColorPattern(color.get() == null ? Color.white : color.get());
	}

	public void setChartFillPattern(ChartFillPattern pattern)
	{
		// Other pattern kinds, and null, leave the colour as it is.
		if (pattern instanceof ChartColorPattern)
			color.set(((ChartColorPattern)pattern).getColor());
	}
}
