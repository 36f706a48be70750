/*
 * checkNames walks an expression tree depth first, left operand before right, and stops at the
 * first reference or formula the container lacks. It follows set expressions into their inner
 * expression, variable lists into each entry, and single, binary and triple expressions into their
 * operands. Any other type, such as a constant, passes without a check. A ConditionException met
 * along the way is rewrapped as DSException 5029 with the original as cause.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IBinary;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.ISingle;
import jet.dataengine.api.expression.ITriple;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

/**
 * Checks that every column reference and formula an expression names is an attribute of the
 * container (names compared without case): DSException 5029 names the first that is not.
 */
final class NamingCheck {

    private NamingCheck() {
    }

    static void checkNames(AttributeContainer container, IExpression exp) throws DSException {
        // A null operand or inner expression counts as nothing to check, which lets the recursion
        // pass over absent parts.
        if (exp == null) {
            return;
        }
        int type = exp.expressionType();
        try {
            if (ExpressionToolKit.isSetExp(type)) {
                checkNames(container, ((ISetExpression) exp).getExpression());
            } else if (ExpressionToolKit.isReference(type) || ExpressionToolKit.isFormula(type)) {
                // Example: for A > B with only A in the container, A passes and the error names B.
                if (container.getElementByAliasName(exp.getName()) == null) {
                    throw new DSException(5029,
                            new Object[]{"reference " + exp.getName() + " not found in att container"});
                }
            } else if (ExpressionToolKit.isVariableList(type)) {
                IVariableList list = (IVariableList) exp;
                for (int i = 0; i < list.size(); i++) {
                    checkNames(container, list.getVariableExp(i));
                }
            } else if (ExpressionToolKit.isSingleExp(type)) {
                checkNames(container, ((ISingle) exp).getExpression());
            } else if (ExpressionToolKit.isBinaryExp(type)) {
                checkNames(container, ((IBinary) exp).getExpression1());
                checkNames(container, ((IBinary) exp).getExpression2());
            } else if (ExpressionToolKit.isTripleExp(type)) {
                checkNames(container, ((ITriple) exp).getExpression1());
                checkNames(container, ((ITriple) exp).getExpression2());
                checkNames(container, ((ITriple) exp).getExpression3());
            }
        } catch (ConditionException e) {
            throw new DSException(5029, new Object[]{"Condition Exception"}, e);
        }
    }
}
