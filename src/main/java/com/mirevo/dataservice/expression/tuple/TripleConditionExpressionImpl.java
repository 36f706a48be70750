/*
 * Builds a triple-condition expression node from an operator and three operands, packed into an
 * array together with the TRIPLE_CONDITION_EXPRESSION type code.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;

/**
 * A boolean expression: a test of a value against two bounds (between).
 */
public class TripleConditionExpressionImpl extends OperatorExpression implements ITripleConditionExpression {

    public TripleConditionExpressionImpl(IOperator operator, IExpression operand1, IExpression operand2, IExpression operand3) {
        // Each operand's array position is its argument position, so callers must pass the
        // operands in the order the operator expects.
        super(ExpressionTypes.TRIPLE_CONDITION_EXPRESSION, operator, new IExpression[]{operand1, operand2, operand3});
    }
}
