/*
 * Base for expressions made of one operator and a fixed-length operand array. Subclasses choose
 * the type code and the array length. This class writes the text, runs the checks, and reads or
 * replaces operands by position.
 */
package com.mirevo.dataservice.expression.tuple;

import com.mirevo.dataservice.expression.AExpression;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;

/**
 * An operator over one, two or three operands. One operand is written "OP a", more are written
 * "a OP b" (and "a OP b, c" for three).
 */
public abstract class OperatorExpression extends AExpression {

    protected final IOperator operator;
    /**
     * The array is kept as passed in, not copied, and its length never changes; the setters
     * replace entries in place. A getter or setter for a position past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    protected final IExpression[] operands;

    protected OperatorExpression(int type, IOperator operator, IExpression[] operands) {
        super(type);
        this.operator = operator;
        this.operands = operands;
    }

    public IOperator getOperator() {
        return operator;
    }

    protected String text() throws ConditionException {
        // Only a length of exactly 1 takes the prefix form; any other length goes on to the infix
        // form.
        if (operands.length == 1) {
            return operator + " " + operands[0].toExpString();
        }
        // With an operator printed as = and operands a and 1, this gives "a = 1". An empty array
        // throws ArrayIndexOutOfBoundsException at operands[0].
        StringBuffer text = new StringBuffer(operands[0].toExpString()).append(' ').append(operator).append(' ')
                .append(operands[1].toExpString());
        // The third operand is written only when the length is exactly 3.
        if (operands.length == 3) {
            text.append(", ").append(operands[2].toExpString());
        }
        return text.toString();
    }

    /**
     * Error 8305 means the operator is missing.
     */
    public void check() throws ConditionException {
        // The operator is tested before any operand, so a missing operator is reported even when
        // an operand is also invalid.
        if (operator == null) {
            throw new ConditionException(8305, new Object[]{"operator is null"});
        }
        // Operands go through the inherited check(IExpression) in index order, and the first
        // exception ends the loop.
        for (int i = 0; i < operands.length; i++) {
            check(operands[i]);
        }
    }

    /**
     * getExpression and getExpression1 both read index 0, so one-operand and two-operand callers
     * share the same slot.
     */
    public IExpression getExpression() {
        return operands[0];
    }

    public IExpression getExpression1() {
        return operands[0];
    }

    public IExpression getExpression2() {
        return operands[1];
    }

    public IExpression getExpression3() {
        return operands[2];
    }

    /**
     * setExpression and setExpression1 both write index 0, so each replaces the same first
     * operand.
     */
    public void setExpression(IExpression exp) {
        operands[0] = exp;
    }

    public void setExpression1(IExpression exp) {
        operands[0] = exp;
    }

    public void setExpression2(IExpression exp) {
        operands[1] = exp;
    }

    public void setExpression3(IExpression exp) {
        operands[2] = exp;
    }
}
