/*
 * Fixes the type BINARY_CONDITION_EXPRESSION and puts the two operands into OperatorExpression's
 * array. That class then provides the text, the check and access to the operands.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;

/**
 * A boolean expression: a comparison of two operands (=, <>, <, like, in ...).
 */
public class BinaryConditionExpressionImpl extends OperatorExpression implements IBinaryConditionExpression {

    public BinaryConditionExpressionImpl(IOperator operator, IExpression operand1, IExpression operand2) {
        // Array order is operand order: operand1 goes at index 0, left of the operator, and
        // operand2 at index 1.
        super(ExpressionTypes.BINARY_CONDITION_EXPRESSION, operator, new IExpression[]{operand1, operand2});
    }
}
