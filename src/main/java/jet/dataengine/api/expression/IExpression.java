/*
 * Common contract for expression nodes: a parenthesis flag, an int type code, validation through
 * check and text rendering, plus LocalCalculate. equals and hashCode redeclare Object's methods.
 */
package jet.dataengine.api.expression;

import jet.dataengine.api.expression.inner.LocalCalculate;

public interface IExpression extends LocalCalculate {
	public boolean isParenthesized();

	public void parenthesize(boolean b);

	public int expressionType();

	public void check() throws ConditionException;

	public String toExpString() throws ConditionException;

	public String getName() throws ConditionException;

	public boolean equals(Object obj);

	public int hashCode();
}
