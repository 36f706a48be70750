/*
 * Builds a single-condition expression node by putting its one operand into a one-element array
 * and passing it, with the operator and the SINGLE_CONDITION_EXPRESSION type code, to
 * OperatorExpression.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;

/**
 * A boolean expression: a test of one operand (is null).
 */
public class SingleConditionExpressionImpl extends OperatorExpression implements ISingleConditionExpression {

    public SingleConditionExpressionImpl(IOperator operator, IExpression operand) {
        super(ExpressionTypes.SINGLE_CONDITION_EXPRESSION, operator, new IExpression[]{operand});
    }
}
