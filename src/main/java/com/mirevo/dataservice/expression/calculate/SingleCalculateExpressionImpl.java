/*
 * Fixes the expression type to SINGLE_CALCULATE_EXPRESSION and hands OperatorExpression the
 * operator with the lone operand wrapped in a one-element array, the same shape the binary and
 * triple forms use.
 */
package com.mirevo.dataservice.expression.calculate;

import com.mirevo.dataservice.expression.tuple.OperatorExpression;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.calculate.ISingleCalculateExpression;

/**
 * An arithmetic expression over 1 operand(s), told by its operator (add, sub, round ...).
 */
public class SingleCalculateExpressionImpl extends OperatorExpression implements ISingleCalculateExpression {

    public SingleCalculateExpressionImpl(IOperator operator, IExpression operand) {
        super(ExpressionTypes.SINGLE_CALCULATE_EXPRESSION, operator, new IExpression[]{operand});
    }
}
