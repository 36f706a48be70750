/*
 * Converts in two steps: CvIExpression first turns the data-engine expression into a report filter
 * tree, then toU walks that tree and builds the matching node in the view's own form, recursing
 * into list items and operands. Each variable kind copies its name, data type and the fields of
 * its own kind; every other node is kept as a calculation under its operator type.
 */
package jet.universe.businesslogic.filter.convert;

import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetParameterExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.filter.variable.JetVariableListExpression;
import jet.universe.businesslogic.filter.UFilterExpression;
import jet.universe.businesslogic.filter.calculate.UCalculateExpression;
import jet.universe.businesslogic.filter.variable.UConstantExpression;
import jet.universe.businesslogic.filter.variable.UFormulaExpression;
import jet.universe.businesslogic.filter.variable.UParameterExpression;
import jet.universe.businesslogic.filter.variable.UReferenceExpression;
import jet.universe.businesslogic.filter.variable.UVariableExpression;
import jet.universe.businesslogic.filter.variable.UVariableListExpression;

/**
 * Turns a filter expression of the data engine into the form a business-view filter keeps it in
 * (Jet2IExpression turns it back): variables become the variable nodes, every other node a
 * calculation node whose type is its operator and whose children are its operands.
 */
public class IExpression2Jet {

	public UFilterExpression convert(IExpression exp) throws ConditionException {
		// A null expression gives null rather than an empty tree.
		return exp == null ? null : toU(new CvIExpression().cvIExpresstion(exp));
	}

	private UFilterExpression toU(JetFilterExpression jet) throws ConditionException {
		UFilterExpression u;
		if (jet instanceof JetReferenceExpression) {
			JetReferenceExpression r = (JetReferenceExpression) jet;
			UReferenceExpression ur = new UReferenceExpression();
			// Both the name and the attribute name take the report node's attribute name, so
			// either one serves Jet2IExpression when it turns the node back.
			ur.setName(r.getAtrributeName());
			ur.setAttributeName(r.getAtrributeName());
			ur.setIsQualifyName(r.isQualifyName());
			ur.setDataType(r.dataType.get());
			u = ur;
		} else if (jet instanceof JetConstantExpression) {
			JetConstantExpression c = (JetConstantExpression) jet;
			UConstantExpression uc = new UConstantExpression();
			// A null constant is kept as a null value string, which Jet2IExpression reads back as
			// isNull.
			uc.setValueString(c.isNull.get() ? null : c.value.get());
			uc.setDataType(c.dataType.get());
			u = uc;
		} else if (jet instanceof JetFormulaExpression) {
			UFormulaExpression uf = new UFormulaExpression();
			uf.setName(((JetFormulaExpression) jet).getFormulaName());
			uf.setDataType(((JetFormulaExpression) jet).dataType.get());
			u = uf;
		} else if (jet instanceof JetParameterExpression) {
			JetParameterExpression p = (JetParameterExpression) jet;
			UParameterExpression up = new UParameterExpression();
			up.setName(p.paramName.get());
			up.setParaValue(p.getParaValue());
			up.setDirectRef(p.refParameter.get());
			up.setDataType(p.dataType.get());
			u = up;
		} else if (jet instanceof JetVariableListExpression) {
			UVariableListExpression ul = new UVariableListExpression();
			ul.setDataType(((JetVariableListExpression) jet).dataType.get());
			Vector items = jet.getOperands();
			for (int i = 0; i < items.size(); i++) {
				// Items are converted recursively; a converted item that is not a variable node is
				// added as a calculation node.
				UFilterExpression item = toU((JetFilterExpression) items.elementAt(i));
				if (item instanceof UVariableExpression)
					ul.addVariableListItem((UVariableExpression) item);
				else
					ul.addVariableListItem((UCalculateExpression) item);
			}
			u = ul;
		} else {
			// Condition, logic and calculation nodes all arrive here; the operator type is kept so
			// that Jet2IExpression can pick the right report class again.
			UCalculateExpression uc = new UCalculateExpression(jet.getOperatorType());
			Vector operands = jet.getOperands();
			for (int i = 0; i < operands.size(); i++)
				uc.add(toU((JetFilterExpression) operands.elementAt(i)));
			u = uc;
		}
		// Parentheses are copied for every kind of node, after the build for that kind.
		u.setParenthesized(jet.isParenthesized());
		return u;
	}
}
