/*
 * Fixes the expression type to TRIPLE_CALCULATE_EXPRESSION and hands OperatorExpression the
 * operator with the three operands packed in order into one array, operand1 at index 0 through
 * operand3 at index 2.
 */
package com.mirevo.dataservice.expression.calculate;

import com.mirevo.dataservice.expression.tuple.OperatorExpression;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.calculate.ITripleCalculateExpression;

/**
 * An arithmetic expression over 3 operand(s), told by its operator (add, sub, round ...).
 */
public class TripleCalculateExpressionImpl extends OperatorExpression implements ITripleCalculateExpression {

    public TripleCalculateExpressionImpl(IOperator operator, IExpression operand1, IExpression operand2, IExpression operand3) {
        super(ExpressionTypes.TRIPLE_CALCULATE_EXPRESSION, operator, new IExpression[]{operand1, operand2, operand3});
    }
}
