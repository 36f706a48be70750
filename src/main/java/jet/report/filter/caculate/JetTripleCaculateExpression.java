/*
 * Calculation node with three operands: its first, second and third JetFilterExpression children,
 * each null when missing.
 */
package jet.report.filter.caculate;

import jet.report.filter.JetFilterExpression;

/**
 * A calculation on three operands.
 */
public class JetTripleCaculateExpression extends JetFilterExpression
{
	public String getInstancePrefix()
	{
		return "JetTripleCaculateExpression";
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
