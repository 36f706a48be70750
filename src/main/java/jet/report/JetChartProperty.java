/*
 * A JetProperty subclass with no behaviour of its own; both constructors only reach JetProperty's.
 */
package jet.report;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * The definition (ChartDefine) of a chart of a report written before the present chart
 * component.
 */
public class JetChartProperty extends JetProperty
{
	public JetChartProperty()
	{
	}

	public JetChartProperty( JetObject parent, String name )
	{
		super( parent, name );
	}
}
