package com.mirevo.dataservice.api.expression.relational.op;

/**
 * An operation on two relations.
 */
public interface IBinaryRelationOperator extends IRelationOperator {
}
