/*
 * Adds a minimum and maximum value to a category axis. It converts them with a
 * ChartNumericAxisProperties and reuses the parent's copyTo and setter for the shared fields.
 */
package jet.report.chart;

import chart.properties.ChartAxisProperties;
import chart.properties.ChartNumericAxisProperties;

import jet.controls.JetDoubleNumber;
import jet.controls.JetObject;

/**
 * An axis of a chart that shows values: besides what a category axis has, the range of values it
 * shows (both 0 until set).
 */
public class JetChartNumericAxisProperties extends JetChartCategoryAxisProperties
{
	public JetDoubleNumber minValue;
	public JetDoubleNumber maxValue;

	public JetChartNumericAxisProperties(JetObject owner, String prefix)
	{
		super(owner, prefix);
		minValue = (JetDoubleNumber)keep(new JetDoubleNumber(owner, name("MinValue"), 0));
		// Both bounds start at 0.
		maxValue = (JetDoubleNumber)keep(new JetDoubleNumber(owner, name("MaxValue"), 0));
	}

	public ChartAxisProperties getChartAxisProperties()
	{
		// copyTo returns the object it was given, so this cast always holds.
		ChartNumericAxisProperties p = (ChartNumericAxisProperties)copyTo(new ChartNumericAxisProperties());
		p.setMinValue(minValue.doubleValue());
		p.setMaxValue(maxValue.doubleValue());
		return p;
	}

	public void setChartAxisProperties(ChartAxisProperties p)
	{
		super.setChartAxisProperties(p);
		// The shared fields are copied from any axis properties, but the range only when p is
		// numeric; a plain category axis leaves min and max unchanged.
		if (p instanceof ChartNumericAxisProperties) {
			minValue.set(((ChartNumericAxisProperties)p).getMinValue());
			maxValue.set(((ChartNumericAxisProperties)p).getMaxValue());
		}
	}
}
