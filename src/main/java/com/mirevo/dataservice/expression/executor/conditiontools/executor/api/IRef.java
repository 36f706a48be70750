/*
 * DetailTupleFilter resolves getName to a column and loads each row's value here.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

/**
 * An operand that stands for a column (or formula) by name; it holds the value of the row being
 * filtered.
 */
public interface IRef extends IVarNode {
    String getName();
}
