/*
 * Condition node on three operands: its first, second and third JetFilterExpression children, each
 * null when missing.
 */
package jet.report.filter.tuple;

import jet.report.filter.JetFilterExpression;

/**
 * A condition on three operands (between).
 */
public class JetTripleConditionExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetTripleConditionExpression";
	}

	public JetFilterExpression getExpression1()
	{
		return operand( 0 );
	}

	public JetFilterExpression getExpression2()
	{
		return operand( 1 );
	}

	public JetFilterExpression getExpression3()
	{
		return operand( 2 );
	}
}
