/*
 * Keeps a category axis's properties on the owning object and copies them into or out of a
 * ChartAxisProperties. copyTo fills whatever instance it is given. The numeric axis subclass
 * therefore runs it on its own ChartNumericAxisProperties before adding the range. The setter
 * writes every shared field back.
 */
package jet.report.chart;

import chart.properties.ChartAxisProperties;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/**
 * An axis of a chart that shows categories: the pens of its line and tick marks, the style of its
 * labels, the gap between the labels and the axis line, and whether grid lines are drawn from it.
 */
public class JetChartCategoryAxisProperties extends JetChartPropertyGroup
{
	public JetChartPenStyle axisPen;
	public JetChartPenStyle tickMarkPen;
	public JetChartTextStyle labelTextStyle;
	public JetBoolean showGrid;
	public JetUnitNumber labelAxisGap;

	public JetChartCategoryAxisProperties(JetObject owner, String prefix)
	{
		super(owner, prefix);
		// Each pen and the label style are nested property sets; passing them to keep adds their
		// already recorded names to this axis's list.
		axisPen = new JetChartPenStyle(owner, name("Axis"));
		keep(axisPen);
		tickMarkPen = new JetChartPenStyle(owner, name("TickMark"));
		keep(tickMarkPen);
		labelTextStyle = new JetChartTextStyle(owner, name("Label"));
		keep(labelTextStyle);
		// Grid lines start off and the label gap at 0.
		showGrid = (JetBoolean)keep(new JetBoolean(owner, name("ShowGrid"), false));
		labelAxisGap = (JetUnitNumber)keep(new JetUnitNumber(owner, name("LabelAxisGap"), 0));
	}

	public ChartAxisProperties getChartAxisProperties()
	{
		// Overridden in the numeric subclass, which builds a richer object through the same
		// copyTo.
		return copyTo(new ChartAxisProperties());
	}

	/** Gives p the pens, the label style, the grid and the gap of this axis. */
	protected ChartAxisProperties copyTo(ChartAxisProperties p)
	{
		p.setAxisPen(axisPen.getChartPenStyle());
		p.setTickMarkPen(tickMarkPen.getChartPenStyle());
		p.setLabelTextStyle(labelTextStyle.getChartTextStyle());
		p.setShowGrid(showGrid.get());
		p.setLabelAxisGap(labelAxisGap.get());
		return p;
	}

	public void setChartAxisProperties(ChartAxisProperties p)
	{
		// A null argument changes nothing; a null pen or text style inside it is passed on, and
		// setChartPenStyle or setChartTextStyle then ignores it.
		if (p == null)
			return;
		axisPen.setChartPenStyle(p.getAxisPen());
		tickMarkPen.setChartPenStyle(p.getTickMarkPen());
		labelTextStyle.setChartTextStyle(p.getLabelTextStyle());
		showGrid.set(p.isShowGrid());
		labelAxisGap.set(p.getLabelAxisGap());
	}
}
