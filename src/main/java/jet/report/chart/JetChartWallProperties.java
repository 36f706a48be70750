/*
 * Keeps the border pen and fill of a chart wall or floor under one prefix. It converts both to and
 * from a ChartWallProperties.
 */
package jet.report.chart;

import chart.properties.ChartWallProperties;

import jet.controls.JetObject;

/**
 * The wall or the floor of a chart: its border pen and its fill.
 */
public class JetChartWallProperties extends JetChartPropertyGroup
{
	public JetChartPenStyle borderPen;
	public JetChartFillPattern fillPattern;

	public JetChartWallProperties(JetObject owner, String prefix)
	{
		super(owner, prefix);
		borderPen = new JetChartPenStyle(owner, name("Border"));
		keep(borderPen);
		fillPattern = new JetChartFillPattern(owner, name("Fill"));
		keep(fillPattern);
	}

	public ChartWallProperties getWallProperties()
	{
		ChartWallProperties p = new ChartWallProperties();
		p.setBorderPen(borderPen.getChartPenStyle());
		p.setFillPattern(fillPattern.getChartFillPattern());
		return p;
	}

	public void setWallProperties(ChartWallProperties p)
	{
		// A null argument changes nothing; a null pen inside is ignored by setChartPenStyle, and a
		// fill that is not a colour pattern keeps the stored colour.
		if (p == null)
			return;
		borderPen.setChartPenStyle(p.getBorderPen());
		fillPattern.setChartFillPattern(p.getFillPattern());
	}
}
