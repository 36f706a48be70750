/*
 * One node for both a sort and a top-N. The constructor picks the expression type from the
 * operator: an ISortOperator gives SORTER_EXPRESSION, and any other operator, null included, gives
 * TOPN_EXPRESSION. The operand is optional.
 */
package com.mirevo.dataservice.expression.set;

import com.mirevo.dataservice.expression.AExpression;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;

/**
 * A sort or top-N over the rows, optionally over the result of another expression (a tuple
 * filter or another set expression); written "OP [over operand]".
 */
public class SetExpressionImpl extends AExpression implements ISortExpression, ITopNExpression {

    private final IOperator operator;
    /**
     * May be null, in which case text and check skip it. setExpression accepts any expression,
     * null included, with no type check.
     */
    private IExpression operand;

    public SetExpressionImpl(IOperator operator, IExpression operand) {
        super(operator instanceof ISortOperator ? ExpressionTypes.SORTER_EXPRESSION : ExpressionTypes.TOPN_EXPRESSION);
        this.operator = operator;
        this.operand = operand;
    }

    public IOperator getOperator() {
        return operator;
    }

    public IExpression getExpression() {
        return operand;
    }

    public void setExpression(IExpression exp) {
        operand = exp;
    }

    protected String text() throws ConditionException {
        // An operator that prints as SORT over an operand that prints as X gives "SORT X"; with no
        // operand it gives just "SORT".
        return operator + (operand == null ? "" : " " + operand.toExpString());
    }

    public void check() throws ConditionException {
        if (operand != null) {
            // Calls the operand's own check directly, so any exception it throws reaches the
            // caller unchanged.
            operand.check();
        }
    }
}
