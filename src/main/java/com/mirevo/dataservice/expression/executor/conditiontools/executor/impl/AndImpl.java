/*
 * Logical AND over two operands, each either a boolean expression or a variable node holding a
 * java.sql.Types.BIT value. The constructor hands both operands to ABinaryLogicExpression for flag
 * checks, and toExpString renders them recursively. interpret dispatches on the operand kinds and
 * evaluates left before right with Java's short-circuit &&.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IBooleanExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import java.sql.Types;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IFilterExpression;

public final class AndImpl extends ABinaryLogicExpression {

    public AndImpl(IFilterExpression left, IFilterExpression right) throws DSException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.AND;
    }

    /**
     * Wraps the result in parentheses so nesting keeps its grouping: AND(AND(a, b), c) renders as
     * ((a and b) and c).
     */
    public String toExpString() throws ConditionException {
        StringBuffer sb = new StringBuffer();
        return sb.append("(").append(leftValue.toExpString()).append(" and ").append(rightValue.toExpString()).append(")").toString();
    }

    public boolean interpret() throws FilterException {
        int leftType = leftValue.FilterType();
        int rightType = rightValue.FilterType();
        // Variable operands are cast to IVarNode, so a variable that does not implement it throws
        // ClassCastException.
        if (ExpTypes.isVariable(leftType) && ((IVar) leftValue).getDataType() == Types.BIT) {
            // A null left value, or a right operand that is a null variable, makes the result
            // false without reading either boolean.
            if (!((IVarNode) leftValue).isNull()
                    && !(ExpTypes.isVariable(rightType) && ((IVarNode) rightValue).isNull())) {
                if (ExpTypes.isVariable(rightType) && ((IVarNode) rightValue).getDataType() == Types.BIT)
                    return ((IVarNode) leftValue).getBoolean() && ((IVarNode) rightValue).getBoolean();
                // When the left boolean is false, && skips interpret on the right expression, so
                // its work and any exception it would throw are avoided.
                if (ExpTypes.isBooleanEXP(rightType))
                    return ((IVarNode) leftValue).getBoolean() && ((IBooleanExpression) rightValue).interpret();
                // Reached when the right operand is a non-null variable whose type is not BIT.
                throw new UnsupportedOperationException("5826 UnSupport data type");
            }
            return false;
        }
        if (ExpTypes.isBooleanEXP(leftType)) {
            if (ExpTypes.isBooleanEXP(rightType))
                return ((IBooleanExpression) leftValue).interpret() && ((IBooleanExpression) rightValue).interpret();
            if (ExpTypes.isVariable(rightType) && ((IVarNode) rightValue).getDataType() == Types.BIT)
                return ((IBooleanExpression) leftValue).interpret() && ((IVarNode) rightValue).getBoolean();
            throw new UnsupportedOperationException("5827 UnSupport data type");
        }
        // A variable left operand whose type is not BIT also ends here, because a variable code
        // has no boolean flag.
        throw new UnsupportedOperationException("5828 UnSupport data type");
    }
}
