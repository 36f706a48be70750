/*
 * Logic node on one operand, its first expression child; converted with a not operator.
 */
package jet.report.filter.tuple;

import jet.report.filter.JetFilterExpression;

/**
 * The negation of a condition.
 */
public class JetSingleLogicExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetSingleLogicExpression";
	}

	public JetFilterExpression getExpression()
	{
		return operand( 0 );
	}
}
