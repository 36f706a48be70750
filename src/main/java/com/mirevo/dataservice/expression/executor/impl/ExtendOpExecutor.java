/*
 * Wraps an extend operator: the constructor builds an ExtendRelatioinData from the operator's
 * information, the input relation and the result metadata, and registers it for cancellation.
 * execute does no work of its own and returns that same object on every call.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.IExtendInformation;
import com.mirevo.dataservice.api.expression.relational.op.IExtend;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.localrelation.extend.ExtendRelatioinData;

import jet.dataengine.api.DSException;

public final class ExtendOpExecutor extends ASingleRelationOpExecutor
{
    private ExtendRelatioinData extendData;

    public ExtendOpExecutor(IExtend operator, String endDataName, IRelationData inputData, JRelationMetaData outputMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        super(operator, endDataName, inputData, outputMetaData, env);
        // Checks the operator stored by the base constructor; information of another type passes
        // this check and then fails at the cast with ClassCastException.
        if(this.operator.getOperatorInformation() == null)
        {
            throw new IllegalArgumentException("extend operator info was null");
        } else
        {
            extendData = new ExtendRelatioinData(endDataName, (IExtendInformation)this.operator.getOperatorInformation(), inputData, endMetaData, env);
            registCancelListener(extendData);
            return;
        }
    }

    public IRelationData execute()
            throws DSException
    {
        return extendData;
    }
}
