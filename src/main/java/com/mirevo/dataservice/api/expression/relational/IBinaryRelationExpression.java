/*
 * Gives the left and right operand relations, the operator combining them and a schema name,
 * alongside the IBinary contract.
 */
package com.mirevo.dataservice.api.expression.relational;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;

import jet.dataengine.api.expression.IBinary;

/**
 * An operation (join, cartesian product) on two relations.
 */
public interface IBinaryRelationExpression extends IRelationExpression, IBinary {

    IRelationExpression getExpression1();

    IRelationExpression getExpression2();

    IBinaryRelationOperator getOperator();

    String getSchemaName();
}
