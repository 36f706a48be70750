/*
 * Folds the filter expressions of an old filter container into a single AND tree, taking each one
 * through deepDupWithName first. Children that are not filter expressions are skipped.
 */
package jet.upgrade;

import java.util.Vector;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.OperatorTypes;
import jet.report.JetRptFilterContainer;
import jet.report.JetRptObject;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.tuple.JetBinaryLogicExpression;

/**
 * Converts the filter container of an old data source into one filter expression: the filter
 * expressions it holds, joined by AND in their order. Null when it holds none.
 */
class UpgradeFilterToV8Impl implements UpgradeRpt {

	public JetRptObject upgrade(JetRptObject oldObj) {
		// Any other object gives null, as does a container with no filter expression among its
		// children.
		if (!(oldObj instanceof JetRptFilterContainer))
			return null;
		Vector children = oldObj.getChildren();
		JetFilterExpression result = null;
		for (int i = 0; i < children.size(); i++) {
			if (!(children.elementAt(i) instanceof JetFilterExpression))
				continue;
			JetFilterExpression exp = (JetFilterExpression) ((JetFilterExpression) children.elementAt(i)).deepDupWithName();
			// The first expression stands alone; each later one wraps the result so far, so
			// children A, B, C give AND(AND(A, B), C).
			if (result == null) {
				result = exp;
			} else {
				JetBinaryLogicExpression and = new JetBinaryLogicExpression();
				// Both type fields of the new node are set before its operands are added.
				and.expressionType.set(ExpressionTypes.BINARY_LOGIC_EXPRESSION);
				and.operatorType.set(OperatorTypes.AND);
				// The result so far goes in first, so the children's left-to-right order is kept.
				and.add(result);
				and.add(exp);
				result = and;
			}
		}
		return result;
	}
}
