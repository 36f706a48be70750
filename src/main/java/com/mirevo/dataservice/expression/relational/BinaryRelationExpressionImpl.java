/*
 * Tree node that applies an operator to two relation-expression operands under a schema name. text
 * renders the node recursively. setExpression1 and setExpression2 replace an operand after a type
 * check, and check passes both operands to the check(IExpression) inherited from AExpression.
 */
package com.mirevo.dataservice.expression.relational;

import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.expression.AExpression;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.IExpression;

/**
 * An operation on two relations of a schema; written "OP(left, right)".
 */
public class BinaryRelationExpressionImpl extends AExpression implements IBinaryRelationExpression {

    private final String schemaName;
    private final IBinaryRelationOperator operator;
    /**
     * Not final, because setExpression1 and setExpression2 replace these operands.
     */
    private IRelationExpression left;
    private IRelationExpression right;

    public BinaryRelationExpressionImpl(String schemaName, IBinaryRelationOperator operator, IRelationExpression left,
            IRelationExpression right) {
        super(ExpressionTypes.BINARY_RELATION_EXPRESSION);
        this.schemaName = schemaName;
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    protected String text() throws ConditionException {
        // The operator prints through its own toString and the operands recurse through
        // toExpString, so an operator J over R1 and S(R2) is written J(R1, S(R2)).
        return operator + "(" + left.toExpString() + ", " + right.toExpString() + ")";
    }

    public String getSchemaName() {
        return schemaName;
    }

    public IBinaryRelationOperator getOperator() {
        return operator;
    }

    public IRelationExpression getExpression1() {
        return left;
    }

    public IRelationExpression getExpression2() {
        return right;
    }

    /**
     * Shared by both setters. A null argument also fails instanceof, so null throws 8306 as well.
     */
    private static IRelationExpression relation(IExpression exp) throws ConditionException {
        if (!(exp instanceof IRelationExpression)) {
            throw new ConditionException(8306, new Object[]{"not a relation expression"});
        }
        return (IRelationExpression) exp;
    }

    /**
     * The assignment runs only after relation returns, so a rejected argument leaves the old
     * operand in place.
     */
    public void setExpression1(IExpression exp) throws ConditionException {
        left = relation(exp);
    }

    public void setExpression2(IExpression exp) throws ConditionException {
        right = relation(exp);
    }

    /**
     * The left operand is checked before the right one, so when both are invalid the left one is
     * reported.
     */
    public void check() throws ConditionException {
        check(left);
        check(right);
    }
}
