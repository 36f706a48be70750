/*
 * Gives a unit number whose two-argument constructor starts it at one pixel, converted to report
 * units by Unit.convertPixelToUnit.
 */
package jet.report;

import jet.controls.JetObject;
import jet.controls.JetUnitNumber;

/**
 * The width of a line or border, in report units; one pixel unless set.
 */
public class JetRptLineWidth extends JetUnitNumber
{
	public JetRptLineWidth()
	{
	}

	public JetRptLineWidth( JetObject parent, String name )
	{
		super( parent, name, guitools.toolkit.Unit.convertPixelToUnit( 1 ) );
	}
}
