package com.mirevo.dataservice.api.expression.relational.op;

/**
 * The operation that orders the rows.
 */
public interface IRelationSort extends ISingleRelationOperator {
}
