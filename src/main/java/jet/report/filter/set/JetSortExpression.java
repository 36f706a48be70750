/*
 * Sort node: an optional operand (the first JetFilterExpression child) plus sort keys held as
 * JetSortInfo children. getSortInfoList gathers the keys in child order, which is the order
 * CvJetExpression adds them to the collector.
 */
package jet.report.filter.set;

import java.util.Vector;

import jet.report.filter.JetFilterExpression;

/**
 * A sort of the records its operand (if any) selects, by the keys of its JetSortInfo children.
 */
public class JetSortExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetSortExpression";
	}

	public JetFilterExpression getExpression()
	{
		return operand( 0 );
	}

	public Vector getSortInfoList()
	{
		Vector v = new Vector();
		// Scans the same elements as getOperands but keeps only JetSortInfo, so keys and operands
		// never mix.
		for( int i = 0; i < parent.size(); i++ )
		{
			if( parent.elementAt( i ) instanceof JetSortInfo )
				v.addElement( parent.elementAt( i ) );
		}
		return v;
	}
}
