/*
 * Builds stored filter trees from the bottom up. Reference and constant leaves come first, then
 * condition and logic nodes that take earlier results as operands, so a field compared with a
 * constant is made from two leaves and one binary condition. Every node gets its operator type
 * before its operands are added. Each operand is first unhooked from any parent it has, so moving
 * a subtree into a new node never leaves it listed under the old one as well.
 */
package jet.reportLogic.objectLogic;

import jet.report.filter.JetFilterExpression;
import jet.report.filter.tuple.JetBinaryConditionExpression;
import jet.report.filter.tuple.JetBinaryLogicExpression;
import jet.report.filter.tuple.JetTripleConditionExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetReferenceExpression;

/**
 * Builds the filter expressions a report keeps (JetFilterExpression trees). The int argument of
 * the condition and logic expressions is the operator type; the operands become the children of
 * the expression, in order (an operand taken from another expression leaves that one).
 */
class JetFilterExpressionFactory
{

	/**
	 * Private, so that only the static builders are used.
	 */
	private JetFilterExpressionFactory()
	{
	}

	/**
	 * A reference to the field of that mapping name. The display name is what a user sees of it
	 * and does not take part in the filter.
	 */
	static JetReferenceExpression createReferenceExpression(String mappingName, String displayName)
	{
		JetReferenceExpression exp = new JetReferenceExpression();
		exp.attributeName.set(mappingName);
		return exp;
	}

	/**
	 * A constant of that value. The display text does not take part in the filter.
	 */
	static JetConstantExpression createConstantExpression(String value, String displayText)
	{
		JetConstantExpression exp = new JetConstantExpression();
		exp.value.set(value);
		return exp;
	}

	static JetBinaryConditionExpression createBinaryConditionExpression(int operatorType, JetFilterExpression exp1, JetFilterExpression exp2)
	{
		JetBinaryConditionExpression exp = new JetBinaryConditionExpression();
		exp.operatorType.set(operatorType);
		exp.add(detach(exp1));
		exp.add(detach(exp2));
		return exp;
	}

	static JetTripleConditionExpression createTripleConditionExpression(int operatorType, JetFilterExpression exp1, JetFilterExpression exp2, JetFilterExpression exp3)
	{
		JetTripleConditionExpression exp = new JetTripleConditionExpression();
		exp.operatorType.set(operatorType);
		exp.add(detach(exp1));
		exp.add(detach(exp2));
		exp.add(detach(exp3));
		return exp;
	}

	static JetBinaryLogicExpression createBinaryLogicExpression(int operatorType, JetFilterExpression exp1, JetFilterExpression exp2)
	{
		JetBinaryLogicExpression exp = new JetBinaryLogicExpression();
		exp.operatorType.set(operatorType);
		exp.add(detach(exp1));
		exp.add(detach(exp2));
		return exp;
	}

	/**
	 * Removes the operand from its old parent's child list and returns the same object; an operand
	 * with no parent, or a null one, passes straight through.
	 */
	private static JetFilterExpression detach(JetFilterExpression operand)
	{
		if(operand != null && operand.getParent() != null)
			operand.getParent().getChildren().remove(operand);
		return operand;
	}
}
