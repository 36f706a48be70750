/*
 * Logic node joining two conditions, its first and second expression children; the operator type
 * chooses the join.
 */
package jet.report.filter.tuple;

import jet.report.filter.JetFilterExpression;

/**
 * Two conditions joined by and or or.
 */
public class JetBinaryLogicExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetBinaryLogicExpression";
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
