/*
 * Tree node that applies one operator to one relation expression under a schema name. text renders
 * it recursively, and setExpression replaces the operand after a type check. check passes the
 * operand to the check(IExpression) inherited from AExpression.
 */
package com.mirevo.dataservice.expression.relational;

import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.expression.AExpression;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;

/**
 * An operation on one relation of a schema; written "OP(operand)".
 */
public class SingleRelationExpressionImpl extends AExpression implements ISingleRelationExpression {

    private final String schemaName;
    private final ISingleRelationOperator operator;
    /**
     * Not final, because setExpression replaces it.
     */
    private IRelationExpression operand;

    public SingleRelationExpressionImpl(String schemaName, ISingleRelationOperator operator, IRelationExpression operand) {
        super(ExpressionTypes.SINGLE_RELATION_EXPRESSION);
        this.schemaName = schemaName;
        this.operator = operator;
        this.operand = operand;
    }

    protected String text() throws ConditionException {
        // An operator that prints as S over an operand that prints as R gives S(R); nested
        // operands nest the same way.
        return operator + "(" + operand.toExpString() + ")";
    }

    public String getSchemaName() {
        return schemaName;
    }

    public ISingleRelationOperator getOperator() {
        return operator;
    }

    public IRelationExpression getExpression() {
        return operand;
    }

    /**
     * Error 8306 means the operand is no relation expression.
     */
    public void setExpression(IExpression exp) throws ConditionException {
        // A null argument also fails instanceof, so it throws and the old operand is kept.
        if (!(exp instanceof IRelationExpression)) {
            throw new ConditionException(8306, new Object[]{"not a relation expression"});
        }
        operand = (IRelationExpression) exp;
    }

    public void check() throws ConditionException {
        check(operand);
    }
}
