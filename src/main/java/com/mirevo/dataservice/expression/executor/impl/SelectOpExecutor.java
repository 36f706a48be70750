/*
 * Sets up a filter over one input relation. The constructor pulls the select information and takes
 * its tuple expression, which it replaces with the result of ExpressionInit.check against the
 * attribute container. It then creates a formula executor from the container, a fresh formula
 * copy, the special fields and the container's formatted parameters. execute wraps the input, the
 * checked expression and that executor in a new FilterRelationData and registers it for
 * cancellation.
 */
package com.mirevo.dataservice.expression.executor.impl;

import com.mirevo.dataservice.api.expression.relational.ISelectInformation;
import com.mirevo.dataservice.api.expression.relational.op.IRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.ISelect;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.ExpressionInit;
import com.mirevo.dataservice.expression.executor.conditiontools.FilterRelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.OperatorInfoToolkit;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.formula.JavaFormula;

public final class SelectOpExecutor extends ASingleRelationOpExecutor
{
    private ISelectInformation selectInformation;
    private ITupleExpression selectTupleExpression;
    private IFormulaExecutor formulaExecutor;
    private JavaFormula formulaTranscript;
    private SpecialFields specialFields;

    public SelectOpExecutor(ISelect operator, String endDataName, IRelationData inputData, JRelationMetaData endMetaData, IExpressionExecutorEnv env)
            throws DSException
    {
        super(operator, endDataName, inputData, endMetaData, env);
        selectInformation = getSelectInformation(this.operator);
        selectTupleExpression = selectExpression(selectInformation);
        // A new formula instance rather than the environment's own, so this executor does not
        // share the formula object with others built from the same environment.
        formulaTranscript = env.getJavaFormulaTranscript();
        specialFields = env.getSpecialFields();
        ExpressionInit init = new ExpressionInit(attContainer);
        selectTupleExpression = (ITupleExpression)init.check(selectTupleExpression);
        formulaExecutor = FormulaExecutorFactory.getFormulaExecutor(attContainer, formulaTranscript, specialFields, attContainer.getFormatedParameters());
    }

    private ITupleExpression selectExpression(ISelectInformation selectInfo)
            throws DSException
    {
        if(selectInfo.getSelectExpression() == null)
            throw new IllegalArgumentException("select tuple expression was null");
        else
            return selectInfo.getSelectExpression();
    }

    /**
     * The error for a wrong information type includes the information's toString, which shows what
     * was received.
     */
    private ISelectInformation getSelectInformation(IRelationOperator selectOp)
            throws DSException
    {
        if(selectOp.getOperatorInformation() == null)
            throw new IllegalArgumentException("select op information was null");
        if(!OperatorInfoToolkit.isSelectInformation(selectOp.getOperatorInformation().informationType()))
            throw new IllegalArgumentException((new StringBuffer()).append("select op information type error, not select information, ").append(selectOp.getOperatorInformation().toString()).toString());
        else
            return (ISelectInformation)selectOp.getOperatorInformation();
    }

    /**
     * Every call builds a new FilterRelationData over the same expression and formula executor and
     * makes it the cancel target, so cancel throws until this has run once.
     */
    public IRelationData execute()
            throws DSException
    {
        FilterRelationData result = new FilterRelationData(endDataName, inputData, selectTupleExpression, formulaExecutor, attContainer, logger, true);
        registCancelListener(result);
        return result;
    }
}
