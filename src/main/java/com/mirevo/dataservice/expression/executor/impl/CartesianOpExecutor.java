/*
 * Executes a Cartesian product of two input relations by building a CartesianManager over both
 * inputs at construction and registering it as the cancel target. execute delegates to that
 * manager on every call and returns whatever relation data it produces.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.localrelation.ICartesian;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.localrelation.CartesianManager;
import com.mirevo.dataservice.relational.localrelation.LocalRelationManager;

import jet.dataengine.api.DSException;

public final class CartesianOpExecutor extends ABinaryRelationOpExecutor
{
    private LocalRelationManager manager;


    public CartesianOpExecutor(ICartesian operator, String endDataName, IRelationData inputData1, IRelationData inputData2, JRelationMetaData endMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        super(operator, endDataName, inputData1, inputData2, endMetaData, env);
        // Built before registCancelListener runs, so cancel works as soon as the constructor
        // returns.
        manager = new CartesianManager(endDataName, inputData1, inputData2, endMetaData, env);
        registCancelListener(manager);
    }

    public IRelationData execute()
            throws DSException
    {
        return manager.execute();
    }
}
