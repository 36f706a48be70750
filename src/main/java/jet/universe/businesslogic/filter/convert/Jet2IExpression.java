/*
 * Mirrors IExpression2Jet: toJet builds the report filter tree node by node, recursing into list
 * items and children, and CvJetExpression turns that tree into the data-engine expression.
 * Variable nodes become the matching report variable, with its expression type set. For
 * calculation nodes the class is chosen from bits of the operator code alone, and the code is
 * stored unchanged so it survives the round trip.
 */
package jet.universe.businesslogic.filter.convert;

import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.caculate.JetBinaryCaculateExpression;
import jet.report.filter.caculate.JetSingleCaculateExpression;
import jet.report.filter.caculate.JetTripleCaculateExpression;
import jet.report.filter.convert.CvJetExpression;
import jet.report.filter.tuple.JetBinaryConditionExpression;
import jet.report.filter.tuple.JetBinaryLogicExpression;
import jet.report.filter.tuple.JetSingleConditionExpression;
import jet.report.filter.tuple.JetSingleLogicExpression;
import jet.report.filter.tuple.JetTripleConditionExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetParameterExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.filter.variable.JetVariableListExpression;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.filter.UFilterExpression;
import jet.universe.businesslogic.filter.variable.UConstantExpression;
import jet.universe.businesslogic.filter.variable.UFormulaExpression;
import jet.universe.businesslogic.filter.variable.UParameterExpression;
import jet.universe.businesslogic.filter.variable.UReferenceExpression;
import jet.universe.businesslogic.filter.variable.UVariableListExpression;

/**
 * Turns the expression of a business-view filter back into a filter expression of the data
 * engine. A calculation node's kind comes from its operator code: the arity in the top bits
 * (0x1, 0x2, 0x4), the family below (0x1 tuple, 0x4 calculation), and for tuples logic (0x500000)
 * or condition (0x300000).
 */
public class Jet2IExpression {

	public IExpression convert(UFilterExpression exp, JetUUniverse universe, String dataSourceName,
			JBusinessLogic businessLogic) throws ConditionException {
		return exp == null ? null : new CvJetExpression().cvExpression(toJet(exp));
	}

	private JetFilterExpression toJet(UFilterExpression u) throws ConditionException {
		JetFilterExpression jet;
		if (u instanceof UReferenceExpression) {
			UReferenceExpression r = (UReferenceExpression) u;
			JetReferenceExpression jr = new JetReferenceExpression();
			// The attribute name is used when it is non-empty, and the name otherwise; e.g. a
			// reference named Sales with no attribute name refers to Sales.
			jr.setAttributeName(r.getAtrributeName() != null && r.getAtrributeName().length() > 0 ? r.getAtrributeName() : r.getName());
			jr.qualifyName.set(r.isQualifyName());
			jr.dataType.set(r.getDataType());
			jr.expressionType.set(ExpressionTypes.REFERENCE);
			jet = jr;
		} else if (u instanceof UConstantExpression) {
			UConstantExpression c = (UConstantExpression) u;
			JetConstantExpression jc = new JetConstantExpression();
			jc.value.set(c.getValueString());
			// isNull follows the value string, so a null string comes back as a null constant and
			// an empty string as an empty one.
			jc.isNull.set(c.getValueString() == null);
			jc.dataType.set(c.getDataType());
			jc.expressionType.set(ExpressionTypes.CONSTANT);
			jet = jc;
		} else if (u instanceof UFormulaExpression) {
			JetFormulaExpression jf = new JetFormulaExpression();
			jf.setFormulaName(((UFormulaExpression) u).getName());
			jf.dataType.set(((UFormulaExpression) u).getDataType());
			jf.expressionType.set(ExpressionTypes.FORMULA);
			jet = jf;
		} else if (u instanceof UParameterExpression) {
			UParameterExpression p = (UParameterExpression) u;
			JetParameterExpression jp = new JetParameterExpression();
			Vector names = p.getParaValue();
			// With no name, the first element of the value list is used as the name; with neither,
			// the name is null.
			jp.paramName.set(p.getName() != null ? p.getName()
					: names != null && names.size() > 0 ? (String) names.elementAt(0) : null);
			jp.refParameter.set(p.isDirectRef());
			jp.dataType.set(p.getDataType());
			jp.expressionType.set(ExpressionTypes.PARAMETER);
			jet = jp;
		} else if (u instanceof UVariableListExpression) {
			UVariableListExpression l = (UVariableListExpression) u;
			JetVariableListExpression jl = new JetVariableListExpression();
			jl.dataType.set(l.getDataType());
			jl.expressionType.set(ExpressionTypes.VARIABLELIST);
			for (int i = 0; i < l.variableListSize(); i++)
				jl.add(toJet(l.getVariableListItem(i)));
			jet = jl;
		} else {
			int op = u.getType();
			// arity is bits 28-31 of the code and family is bits 24-27; e.g. 0x21500000 gives
			// arity 2, family 1 and 0x00500000 in bits 20-23, so it becomes a binary logic node.
			int arity = (op >>> 28) & 0xF;
			int family = (op >>> 24) & 0xF;
			// Within family 1, only 0x00500000 in bits 20-23 picks logic and any other value
			// builds a condition. Logic has two forms, so every arity other than 1 is binary. For
			// conditions and calculations, arity 1 and 2 pick the single and binary forms and any
			// other arity the triple; e.g. 0x24000000 is a binary calculation.
			if (family == 0x1 && (op & 0x00F00000) == 0x00500000)
				jet = arity == 1 ? (JetFilterExpression) new JetSingleLogicExpression() : new JetBinaryLogicExpression();
			else if (family == 0x1)
				jet = arity == 1 ? (JetFilterExpression) new JetSingleConditionExpression()
						: arity == 2 ? (JetFilterExpression) new JetBinaryConditionExpression()
								: new JetTripleConditionExpression();
			else if (family == 0x4)
				jet = arity == 1 ? (JetFilterExpression) new JetSingleCaculateExpression()
						: arity == 2 ? (JetFilterExpression) new JetBinaryCaculateExpression()
								: new JetTripleCaculateExpression();
			else
				throw new ConditionException(8210, new Object[] { String.valueOf(op) });
			// The code is stored as it is, so IExpression2Jet can read it back; a family other
			// than 1 or 4 has already thrown ConditionException with the code in decimal.
			jet.operatorType.set(op);
			Vector children = u.getChildren();
			for (int i = 0; i < children.size(); i++)
				jet.add(toJet((UFilterExpression) children.elementAt(i)));
		}
		// Parentheses are restored for every kind of node.
		jet.parenthesized.set(u.isParenthesized());
		return jet;
	}
}
