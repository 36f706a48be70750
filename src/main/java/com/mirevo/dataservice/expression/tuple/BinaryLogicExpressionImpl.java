/*
 * Fixes the type BINARY_LOGIC_EXPRESSION and puts the two operands into OperatorExpression's
 * array, which provides the text, the check and operand access.
 */
package com.mirevo.dataservice.expression.tuple;

import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;

/**
 * A boolean expression: and or or of two boolean operands.
 */
public class BinaryLogicExpressionImpl extends OperatorExpression implements IBinaryLogicExpression {

    public BinaryLogicExpressionImpl(IOperator operator, IExpression operand1, IExpression operand2) {
        // operand1 goes at index 0 and operand2 at index 1, so the text reads operand1 OP
        // operand2.
        super(ExpressionTypes.BINARY_LOGIC_EXPRESSION, operator, new IExpression[]{operand1, operand2});
    }
}
