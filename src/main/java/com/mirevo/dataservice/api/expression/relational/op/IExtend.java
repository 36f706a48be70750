package com.mirevo.dataservice.api.expression.relational.op;

/**
 * The operation that adds computed columns.
 */
public interface IExtend extends ISingleRelationOperator {
}
