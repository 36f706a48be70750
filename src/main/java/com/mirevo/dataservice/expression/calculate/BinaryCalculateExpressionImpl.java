/*
 * Fixes the expression type to BINARY_CALCULATE_EXPRESSION and hands OperatorExpression the
 * operator with the two operands packed in order into an array, so operand1 sits at index 0 and
 * operand2 at index 1.
 */
package com.mirevo.dataservice.expression.calculate;

import com.mirevo.dataservice.expression.tuple.OperatorExpression;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.calculate.IBinaryCalculateExpression;

/**
 * An arithmetic expression over 2 operand(s), told by its operator (add, sub, round ...).
 */
public class BinaryCalculateExpressionImpl extends OperatorExpression implements IBinaryCalculateExpression {

    public BinaryCalculateExpressionImpl(IOperator operator, IExpression operand1, IExpression operand2) {
        super(ExpressionTypes.BINARY_CALCULATE_EXPRESSION, operator, new IExpression[]{operand1, operand2});
    }
}
