package com.mirevo.dataservice.api.expression.relational.op;

/**
 * The operation that keeps and renames columns.
 */
public interface IProject extends ISingleRelationOperator {
}
