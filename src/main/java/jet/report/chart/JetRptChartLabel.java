/*
 * A positioned box holding a chart title's text and its title type, under the instance prefix
 * ChartLabel.
 */
package jet.report.chart;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.report.JetRptBox;

/**
 * A title of a chart: its text and which title it is (titleType: chart, category, value or
 * second value title).
 */
public class JetRptChartLabel extends JetRptBox
{
	public JetString text;
	public JetNumber titleType;

	public JetRptChartLabel()
	{
		text = new JetString( this, "Text" );
		// The type is 0 until setChartTitleDefaults sets one; that method changes nothing else.
		titleType = new JetNumber( this, "TitleType", 0 );
	}

	public String getInstancePrefix()
	{
		return "ChartLabel";
	}

	/** Makes this label the title of the given type. */
	public void setChartTitleDefaults( int type )
	{
		titleType.set( type );
	}
}
