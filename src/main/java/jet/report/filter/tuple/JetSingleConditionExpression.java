/*
 * Condition node on one operand, its first JetFilterExpression child, or null when there is none.
 */
package jet.report.filter.tuple;

import jet.report.filter.JetFilterExpression;

/**
 * A condition on one operand (is null, is true ...).
 */
public class JetSingleConditionExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetSingleConditionExpression";
	}

	public JetFilterExpression getExpression()
	{
		return operand( 0 );
	}
}
