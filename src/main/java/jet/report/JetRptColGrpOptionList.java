/*
 * Keeps its options as ordinary children and hands them back filtered by type.
 */
package jet.report;

import java.util.Vector;

/**
 * The group options (JetRptColGrpOption children) of a column of a data set.
 */
public class JetRptColGrpOptionList extends JetRptContainer
{
	public String getInstancePrefix()
	{
		return "ColGrpOptionList";
	}

	/** The group options, in order. */
	public Vector getGroupOptions()
	{
		// A new Vector is built on each call, so changing it leaves the children as they are; with
		// no options it is empty.
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof JetRptColGrpOption )
				v.addElement( parent.elementAt( i ) );
		}
		return v;
	}
}
