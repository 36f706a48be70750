/*
 * Adds to a box only the ProgID text naming the embedded object's class, plus its instance prefix.
 */
package jet.report.ole;

import jet.controls.JetString;
import jet.report.JetRptBox;

/**
 * An embedded object of another application, named by its class (progId); its parameters are
 * kept by the object logic.
 */
public class JetRptOLEObject extends JetRptBox
{
	public JetString progId;

	public JetRptOLEObject()
	{
		progId = new JetString( this, "ProgID" );
	}

	public String getInstancePrefix()
	{
		return "OLEObject";
	}
}
