/*
 * InImpl reads the nodes by index from 0 to size() - 1 and skips NULL ones.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

/**
 * The list of values an in or not-in condition tests against.
 */
public interface IVarList extends IVar {
    String getName();

    void addNode(IVar node);

    IVar getNode(int index);
}
