/*
 * Base for executors that take two input relations. It keeps both inputs next to the operator, the
 * result name, the result metadata and the environment that ARelationOpExecutor receives.
 * Subclasses read inputData1 and inputData2 directly.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;

/**
 * Base of the executors of operations on two relations.
 */
public abstract class ABinaryRelationOpExecutor extends ARelationOpExecutor {

    /**
     * Both are non-null once construction has completed, and they keep the order in which the
     * constructor received them.
     */
    protected IRelationData inputData1;
    protected IRelationData inputData2;

    /**
     * A null input throws IllegalArgumentException, after the checks of the base class.
     */
    protected ABinaryRelationOpExecutor(IBinaryRelationOperator operator, String endDataName, IRelationData inputData1,
            IRelationData inputData2, JRelationMetaData endMetaData, IExpressionExecutorEnv env) throws DSException {
        super(operator, endDataName, endMetaData, env);
        // The two inputs are tested together, so the message does not say which one was missing.
        if (inputData1 == null || inputData2 == null) {
            throw new IllegalArgumentException("input relation data was null");
        }
        this.inputData1 = inputData1;
        this.inputData2 = inputData2;
    }
}
