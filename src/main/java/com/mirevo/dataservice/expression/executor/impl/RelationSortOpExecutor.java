/*
 * Sets up a sort over one input relation. The constructor takes the operator's sort information
 * collector and builds a sort expression from it through the expression and operator factories. It
 * then runs ExpressionInit.check on that expression against the attribute container, so an invalid
 * sort fails at construction. execute creates a new SetExpRelationData from the input and the
 * stored sort information and registers it as the cancel target.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.op.IRelationSort;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.ExpressionInit;
import com.mirevo.dataservice.expression.executor.conditiontools.SetExpRelationData;
import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.set.ISortExpression;

public final class RelationSortOpExecutor extends ASingleRelationOpExecutor
{
    /**
     * Holds the collector returned by getSortInformationCollector, which is passed to every result
     * that execute builds.
     */
    private IOperatorInformation sortInformation;

    public RelationSortOpExecutor(IRelationSort operator, String endDataName, IRelationData inputData, JRelationMetaData endMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        super(operator, endDataName, inputData, endMetaData, env);
        sortInformation = getSortInformationCollector(operator);
        ISortExpression sortExpression = createSortExpression((ISortInformationCollector)sortInformation);
        ExpressionInit init = new ExpressionInit(attContainer);
        init.check(sortExpression);
    }

    private ISortExpression createSortExpression(ISortInformationCollector collector)
            throws DSException
    {
        try
        {
            // A ConditionException from either factory call is rethrown as a DSException with the
            // same error key.
            return ExpressionFactoryCreator.getIExpressionFactory().createSortExp(ExpressionFactoryCreator.getIOperatorFactory().createSortOp(collector));
        }
        catch(ConditionException e)
        {
            throw new DSException(e.getErrorKey(), e);
        }
    }

    private ISortInformationCollector getSortInformationCollector(ISingleRelationOperator operator)
            throws DSException
    {
        if(operator.getOperatorInformation() == null)
            throw new IllegalArgumentException("relation sort op information was null");
        if(!OperatorInfoToolkit.isRelationSortInformation(operator.getOperatorInformation().informationType()))
            throw new IllegalArgumentException("relation sort op information type error, not sort info collector");
        else
            return (ISortInformationCollector)operator.getOperatorInformation();
    }

    /**
     * Each call makes a new result and replaces the cancel listener, so cancel reaches only the
     * latest result and throws before the first call.
     */
    public IRelationData execute()
            throws DSException
    {
        SetExpRelationData result = new SetExpRelationData(endDataName, inputData, sortInformation, logger, true);
        registCancelListener(result);
        return result;
    }
}
