/*
 * Holds the Security and TargetCompInst properties of a set of sub links. getSubLinks collects
 * every JetRptSubLink found in parent into a new list, keeping their order, and returns an empty
 * list when there is none.
 */
package jet.report;

import java.util.List;
import java.util.Vector;

import jet.controls.JetString;
import jet.controls.JetVector;

/**
 * The sub links of a sub report towards the components named in targetCompInst, with the
 * security key of the linked report.
 */
public class JetRptSubLinkContainer extends JetRptContainer
{
	public JetString security;
	public JetVector targetCompInst;

	public JetRptSubLinkContainer()
	{
		security = new JetString( this, "Security" );
		targetCompInst = new JetVector( this, "TargetCompInst" );
	}

	public String getInstancePrefix()
	{
		return "SubLinkContainer";
	}

	/** The sub links held here, in order. */
	public List getSubLinks()
	{
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof JetRptSubLink )
				v.addElement( parent.elementAt( i ) );
		}
		return v;
	}
}
