/*
 * Prepares and runs a join of two input relations. The constructor pulls the join information from
 * the operator and takes its join condition. It checks that condition with an ExpressionInit built
 * from the attribute container, a fresh formula copy and the special fields. It then maps the
 * operator's kind to a numeric join type and builds a JoinManager from the inputs, the null
 * strategy, the checked condition and the result metadata; the manager also becomes the cancel
 * target. execute delegates to that manager.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.IJoinInformation;
import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.localrelation.ILeftOuterJoin;
import com.mirevo.dataservice.api.expression.relational.localrelation.IRightOuterJoin;
import com.mirevo.dataservice.api.expression.relational.localrelation.IThetaJoin;
import com.mirevo.dataservice.api.expression.relational.op.IRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.ExpressionInit;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.localrelation.JoinManager;
import com.mirevo.dataservice.relational.localrelation.LocalRelationManager;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.tuple.ITupleExpression;

public class JoinOpExecutor extends ABinaryRelationOpExecutor
{
    private LocalRelationManager joinManager;

    public JoinOpExecutor(IJoinOperator operator, String endDataName, IRelationData inputData1, IRelationData inputData2, JRelationMetaData endMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        super(operator, endDataName, inputData1, inputData2, endMetaData, env);
        IJoinInformation joinInformation = getJoinInformation(this.operator);
        ITupleExpression joinExpression = joinExpression(joinInformation);
        ExpressionInit init = new ExpressionInit(attContainer, env.getJavaFormulaTranscript(), env.getSpecialFields());
        // The checked expression replaces the original, so JoinManager receives the result of
        // check rather than the raw condition.
        joinExpression = (ITupleExpression)init.check(joinExpression);
        int joinType;
        // Tested in this order, so an operator implementing several of these interfaces takes the
        // first match; any other join operator gets 3.
        if(operator instanceof IThetaJoin)
            joinType = 0;
        else
        if(operator instanceof ILeftOuterJoin)
            joinType = 1;
        else
        if(operator instanceof IRightOuterJoin)
            joinType = 2;
        else
            joinType = 3;
        joinManager = new JoinManager(endDataName, inputData1, inputData2, joinInformation.getNullStrategy(), joinExpression, endMetaData, joinType);
        registCancelListener(joinManager);
    }

    private ITupleExpression joinExpression(IJoinInformation joinInfo)
    {
        if(joinInfo.getJoinConditionExpression() == null)
            throw new IllegalArgumentException("join tuple expression was null");
        else
            return joinInfo.getJoinConditionExpression();
    }

    /**
     * Rejects missing information, and information whose type OperatorInfoToolkit does not class
     * as join information, with IllegalArgumentException before casting.
     */
    private IJoinInformation getJoinInformation(IRelationOperator joinOp)
    {
        if(joinOp.getOperatorInformation() == null)
            throw new IllegalArgumentException("join op information was null");
        if(!OperatorInfoToolkit.isJoinInformation(joinOp.getOperatorInformation().informationType()))
            throw new IllegalArgumentException("join op information type error");
        else
            return (IJoinInformation)joinOp.getOperatorInformation();
    }

    public IRelationData execute()
            throws DSException
    {
        return joinManager.execute();
    }
}
