/*
 * Holds the ReturnValueComponent property. getReturnVlaues collects every JetRptSubReturnValue
 * found in parent into a new list, keeping their order, and returns an empty list when there is
 * none.
 */
package jet.report;

import java.util.List;
import java.util.Vector;

import jet.controls.JetString;

/**
 * The values a sub report hands back to the component named returnValueComponent.
 */
public class JetRptSubReturnValueContainer extends JetRptContainer
{
	public JetString returnValueComponent;

	public JetRptSubReturnValueContainer()
	{
		returnValueComponent = new JetString( this, "ReturnValueComponent" );
	}

	public String getInstancePrefix()
	{
		return "SubReturnValueContainer";
	}

	/** The return values held here, in order. */
	public List getReturnVlaues()
	{
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof JetRptSubReturnValue )
				v.addElement( parent.elementAt( i ) );
		}
		return v;
	}
}
