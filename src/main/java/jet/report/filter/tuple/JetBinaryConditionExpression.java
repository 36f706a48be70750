/*
 * Condition node on two operands, its first and second JetFilterExpression children. Each getter
 * returns null when that child is missing.
 */
package jet.report.filter.tuple;

import jet.report.filter.JetFilterExpression;

/**
 * A condition between two operands (equal, less, like, in ...).
 */
public class JetBinaryConditionExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetBinaryConditionExpression";
	}

	public JetFilterExpression getExpression1()
	{
		return operand( 0 );
	}

	public JetFilterExpression getExpression2()
	{
		return operand( 1 );
	}
}
