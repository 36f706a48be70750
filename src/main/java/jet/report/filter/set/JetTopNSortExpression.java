/*
 * Top-N node holding the top-N type and the count n, both defaulting to 0, with an optional
 * operand read as its first child. CvIExpression copies both numbers from the engine's top-N
 * information, and CvJetExpression passes them back when building the operator.
 */
package jet.report.filter.set;

import jet.controls.JetNumber;
import jet.report.filter.JetFilterExpression;

/**
 * Keeps the first n records (of the kind topNType says) of its operand.
 */
public class JetTopNSortExpression extends JetFilterExpression
{
	public JetNumber topNType;
	public JetNumber n;

	public JetTopNSortExpression()
	{
		topNType = new JetNumber( this, "TopNType", 0 );
		n = new JetNumber( this, "N", 0 );
	}

	public String getInstancePrefix()
	{
		return "JetTopNSortExpression";
	}

	public JetFilterExpression getExpression()
	{
		return operand( 0 );
	}
}
