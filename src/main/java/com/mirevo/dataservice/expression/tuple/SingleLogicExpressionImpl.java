/*
 * Builds a single-logic expression node: the lone operand goes into a one-element array, which is
 * passed with the operator and the SINGLE_LOGIC_EXPRESSION type code to OperatorExpression.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;

/**
 * A boolean expression: the negation of a boolean operand.
 */
public class SingleLogicExpressionImpl extends OperatorExpression implements ISingleLogicExpression {

    public SingleLogicExpressionImpl(IOperator operator, IExpression operand) {
        super(ExpressionTypes.SINGLE_LOGIC_EXPRESSION, operator, new IExpression[]{operand});
    }
}
