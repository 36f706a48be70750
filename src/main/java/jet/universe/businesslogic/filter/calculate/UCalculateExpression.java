/*
 * A node whose type is an operator code and whose operands are added as children with add; the
 * no-argument constructor leaves the type to be set later with setType.
 */
package jet.universe.businesslogic.filter.calculate;

import jet.universe.businesslogic.filter.UFilterExpression;

/** A calculation or comparison of a filter expression; its type is the operator, its children the operands. */
public class UCalculateExpression extends UFilterExpression {

	public UCalculateExpression() {
	}

	public UCalculateExpression(int operatorType) {
		setType(operatorType);
	}

	public String getInstancePrefix() {
		return "UCalculateExpression";
	}
}
