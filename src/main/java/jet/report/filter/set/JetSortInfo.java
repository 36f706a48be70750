/*
 * One sort key stored as a container: sortType defaults to 0, ignoreCase to false, and the field
 * is its first JetFilterExpression child. CvIExpression fills the key from engine sort
 * information, and CvJetExpression reads it back to rebuild that information.
 */
package jet.report.filter.set;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.report.JetRptContainer;
import jet.report.filter.JetFilterExpression;

/**
 * One key of a sort: the field (its reference expression child), the sort type and whether case
 * is ignored.
 */
public class JetSortInfo extends JetRptContainer
{
	public JetNumber sortType;
	public JetBoolean ignoreCase;

	public JetSortInfo()
	{
		sortType = new JetNumber( this, "SortType", 0 );
		ignoreCase = new JetBoolean( this, "IgnoreCase", false );
	}

	public String getInstancePrefix()
	{
		return "SortInfo";
	}

	public JetFilterExpression getReference()
	{
		// Returns the first expression child, or null when there is none. CvJetExpression casts
		// the converted child to IReference.
		Vector v = getChildren();
		for( int i = 0; i < v.size(); i++ )
		{
			if( v.elementAt( i ) instanceof JetFilterExpression )
				return (JetFilterExpression) v.elementAt( i );
		}
		return null;
	}
}
