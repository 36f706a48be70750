/*
 * Calculation node with two operands: its first and second JetFilterExpression children, each null
 * when absent.
 */
package jet.report.filter.caculate;

import jet.report.filter.JetFilterExpression;

/**
 * A calculation on two operands.
 */
public class JetBinaryCaculateExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetBinaryCaculateExpression";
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
