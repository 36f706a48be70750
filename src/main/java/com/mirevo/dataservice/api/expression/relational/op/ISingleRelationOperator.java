package com.mirevo.dataservice.api.expression.relational.op;

/**
 * An operation on one relation.
 */
public interface ISingleRelationOperator extends IRelationOperator {
}
