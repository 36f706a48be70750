/*
 * Group executor that passes its arguments to the single-relation base class and keeps no state of
 * its own. Its constructor is protected and the class is final, so it can only be created from
 * within this package.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;

public final class GroupExecutor extends ASingleRelationOpExecutor
{
    protected GroupExecutor(ISingleRelationOperator operator, String endDataName, IRelationData inputData, JRelationMetaData endMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        super(operator, endDataName, inputData, endMetaData, env);
    }

    public IRelationData execute()
            throws DSException
    {
        return null;
    }
}
