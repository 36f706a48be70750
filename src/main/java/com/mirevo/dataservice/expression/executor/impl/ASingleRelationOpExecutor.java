/*
 * Base for executors that take one input relation. It keeps that input next to the operator, the
 * result name, the result metadata and the environment that ARelationOpExecutor receives.
 * Subclasses read inputData directly.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;

/**
 * Base of the executors of operations on one relation.
 */
public abstract class ASingleRelationOpExecutor extends ARelationOpExecutor {

    /**
     * Non-null once construction has completed, and not final, so subclasses can reassign it.
     */
    protected IRelationData inputData;

    /**
     * A null input throws IllegalArgumentException, after the checks of the base class.
     */
    protected ASingleRelationOpExecutor(ISingleRelationOperator operator, String endDataName, IRelationData inputData,
            JRelationMetaData endMetaData, IExpressionExecutorEnv env) throws DSException {
        super(operator, endDataName, endMetaData, env);
        if (inputData == null) {
            throw new IllegalArgumentException("input relation data was null");
        }
        this.inputData = inputData;
    }
}
