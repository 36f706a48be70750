/*
 * Keeps a chart text's font, letter fill, rotation and wrapping as properties under one prefix. It
 * moves the font size and style to and from a ChartTextStyle of the chart library.
 */
package jet.report.chart;

import chart.graphics.ChartTextStyle;

import jet.controls.JetBoolean;
import jet.controls.JetFont;
import jet.controls.JetNumber;
import jet.controls.JetObject;

/**
 * How a text of a chart is written: font face, size and style, the fill of its letters, its
 * rotation in degrees and whether it wraps.
 */
public class JetChartTextStyle extends JetChartPropertyGroup
{
	public JetFont fontFace;
	public JetNumber fontSize;
	public JetNumber fontStyle;
	public JetChartFillPattern pattern;
	public JetNumber rotation;
	public JetBoolean wordWrap;

	public JetChartTextStyle(JetObject owner, String prefix)
	{
		super(owner, prefix);
		// A text starts as Dialog, size 12, style 0, with no rotation and no wrapping.
		fontFace = (JetFont)keep(new JetFont(owner, name("FontFace"), "Dialog"));
		fontSize = (JetNumber)keep(new JetNumber(owner, name("FontSize"), 12));
		fontStyle = (JetNumber)keep(new JetNumber(owner, name("FontStyle"), 0));
		// The letter fill is its own property set under the prefix plus Text, e.g.
		// LegendTextPatternColor for prefix Legend.
		pattern = new JetChartFillPattern(owner, name("Text"));
		keep(pattern);
		rotation = (JetNumber)keep(new JetNumber(owner, name("Rotation"), 0));
		wordWrap = (JetBoolean)keep(new JetBoolean(owner, name("WordWrap"), false));
	}

	public ChartTextStyle getChartTextStyle()
	{
		ChartTextStyle s = new ChartTextStyle();
		s.setFontSize(fontSize.get());
		s.setFontStyle(fontStyle.get());
		return s;
	}

	public void setChartTextStyle(ChartTextStyle s)
	{
		// A null style changes nothing.
		if (s == null)
			return;
		fontSize.set(s.getFontSize());
		fontStyle.set(s.getFontStyle());
	}
}
