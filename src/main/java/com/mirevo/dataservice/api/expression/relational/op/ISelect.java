package com.mirevo.dataservice.api.expression.relational.op;

/**
 * The operation that keeps the rows that meet a condition.
 */
public interface ISelect extends ISingleRelationOperator {
}
