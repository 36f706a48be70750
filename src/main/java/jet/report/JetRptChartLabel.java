/*
 * Gives a chart label one editable string property, Text, and the instance prefix ChartLabel.
 */
package jet.report;

import jet.controls.JetString;

/**
 * A text label of a chart of a report written before the present chart component.
 */
public class JetRptChartLabel extends JetRptBox
{
	public JetString text;

	public JetRptChartLabel()
	{
		text = new JetString( this, "Text" );
	}

	public String getInstancePrefix()
	{
		return "ChartLabel";
	}
}
