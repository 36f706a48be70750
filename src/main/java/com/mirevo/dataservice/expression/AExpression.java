/*
 * Base for expression nodes: it holds a type code and a parentheses flag, subclasses supply text,
 * and toExpString wraps that text in parentheses when the flag is set. Equality, hashing and
 * toString all go through toExpString, so two nodes of the same type with the same rendered text
 * are equal whatever their class.
 */
package com.mirevo.dataservice.expression;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;

/**
 * Base of the expression nodes: the node's type (an ExpressionTypes code), whether it is written
 * in parentheses, and its text. Two nodes are equal when they are of the same type and read the
 * same.
 */
public abstract class AExpression implements IExpression {

    private final int type;
    private boolean parenthesized;

    protected AExpression(int type) {
        this.type = type;
    }

    public int expressionType() {
        return type;
    }

    public boolean isParenthesized() {
        return parenthesized;
    }

    public void parenthesize(boolean b) {
        parenthesized = b;
    }

    /** The node's text without the parentheses it may be written in. */
    protected abstract String text() throws ConditionException;

    public String toExpString() throws ConditionException {
        // Example: a node whose text is a+b renders as (a+b) after parenthesize(true), and as a+b
        // again after parenthesize(false).
        return parenthesized ? "(" + text() + ")" : text();
    }

    public String getName() throws ConditionException {
        return toExpString();
    }

    /**
     * Error 8300 means an operand is missing.
     */
    public void check() throws ConditionException {
    }

    /**
     * Fails with 8300 on a null operand and otherwise asks the operand to check itself, so one
     * check call can walk a whole subtree.
     */
    protected static void check(IExpression operand) throws ConditionException {
        if (operand == null) {
            throw new ConditionException(8300, new Object[]{"operand is null"});
        }
        operand.check();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AExpression) || ((AExpression) obj).type != type) {
            return false;
        }
        // A node whose text cannot be built compares unequal. hashCode then falls back to the bare
        // type, so equals and hashCode stay consistent.
        try {
            return toExpString().equals(((AExpression) obj).toExpString());
        } catch (ConditionException e) {
            return false;
        }
    }

    public int hashCode() {
        try {
            // The type times 31 plus the text hash; int overflow simply wraps.
            return type * 31 + toExpString().hashCode();
        } catch (ConditionException e) {
            return type;
        }
    }

    public String toString() {
        try {
            return toExpString();
        } catch (ConditionException e) {
            return getClass().getName();
        }
    }
}
