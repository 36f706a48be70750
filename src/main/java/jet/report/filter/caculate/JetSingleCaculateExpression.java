/*
 * Calculation node with one operand, its first JetFilterExpression child, or null when there is
 * none.
 */
package jet.report.filter.caculate;

import jet.report.filter.JetFilterExpression;

/**
 * A calculation on one operand.
 */
public class JetSingleCaculateExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetSingleCaculateExpression";
	}

	public JetFilterExpression getExpression()
	{
		return operand( 0 );
	}
}
