/*
 * getInstance checks the expression once and keeps the checked form together with the formula
 * executor the check yields; after that, doAction can be called for each relation data. apply
 * recurses through set expressions to their inner expression first, so a filter below a sort runs
 * before the sort. Every relation data that apply builds is recorded through register, so a cancel
 * reaches it whether it came before or after the data was built.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

/**
 * Applies a local filter and sort to a relation data: the expression is checked against the
 * query's attributes (ExpressionInit), then its record-level condition keeps the rows that meet
 * it (FilterRelationData, formulas computed by the query's formula executor) and each sort set
 * over it orders them (SetExpRelationData). A cancel reaches the relation datas made.
 */
public class RelationConditionTool implements JCancelListener {

    private final DSLog logger = DSLog.getDSLog(RelationConditionTool.class.getName());
    private final IExpression expression;
    private final AttributeContainer attributeContainer;
    private final IFormulaExecutor formulaExecutor;
    /**
     * Holds every relation data built by apply, guarded by its own lock because cancel may walk
     * the list while apply adds to it.
     */
    private final List made = new ArrayList();
    private volatile CancelEvent cancelEvent;

    private RelationConditionTool(IExpression expression, AttributeContainer attributeContainer,
            IFormulaExecutor formulaExecutor) {
        this.expression = expression;
        this.attributeContainer = attributeContainer;
        this.formulaExecutor = formulaExecutor;
    }

    public static RelationConditionTool getInstance(IExpression expression, AttributeContainer attributeContainer,
            JavaFormula javaFormula, SpecialFields specialFields) throws DSException {
        ExpressionInit init = new ExpressionInit(attributeContainer, javaFormula, specialFields);
        // A null expression skips the check and makes doAction return its input unchanged.
        IExpression checked = expression == null ? null : init.check(expression);
        return new RelationConditionTool(checked, attributeContainer, init.getFormulaExt());
    }

    /** The data filtered and sorted; the data itself without an expression. */
    public IRelationData doAction(IRelationData data) throws DSException {
        return apply(expression, data);
    }

    private IRelationData apply(IExpression exp, IRelationData data) throws DSException {
        if (exp == null) {
            return data;
        }
        int type = exp.expressionType();
        if (ExpressionToolKit.isSetExp(type)) {
            ISetExpression set = (ISetExpression) exp;
            IRelationData inner = apply(set.getExpression(), data);
            IOperator op = set.getOperator();
            // Only sort operators are accepted as the local set operator; any other fails with
            // 5030.
            if (!(op instanceof ISortOperator)) {
                throw new DSException(5030, new Object[]{"local set operator not supported: " + op});
            }
            // Both names come from the outermost data: for data orders, a sort over a filter gives
            // orders_filtered and orders_sorted.
            return register(new SetExpRelationData(data.getName() + "_sorted", inner,
                    ((ISortOperator) op).getOperatorInformation(), logger, true));
        }
        if (ExpressionToolKit.isTupleExp(type)) {
            // The filter is built with closeInput false, so filtering never closes the caller's
            // data.
            return register(new FilterRelationData(data.getName() + "_filtered", data, (ITupleExpression) exp,
                    formulaExecutor, attributeContainer, logger, false));
        }
        // Only set and tuple expressions can be applied locally; anything else fails with 5030.
        throw new DSException(5030, new Object[]{"local expression not supported: " + exp});
    }

    private IRelationData register(IRelationData data) throws DSException {
        synchronized (made) {
            made.add(data);
        }
        // A cancel that arrived before this data was built is passed on at once, so data built
        // after a cancel is stopped too.
        if (cancelEvent != null) {
            ((JCancelListener) data).cancel(cancelEvent);
        }
        return data;
    }

    public void cancel(CancelEvent event) throws DSException {
        // The event is stored before the list is walked. A data added meanwhile is either in the
        // list when it is walked or sees the stored event in register, so none is missed, though
        // one may be cancelled twice.
        cancelEvent = event;
        synchronized (made) {
            for (int i = 0; i < made.size(); i++) {
                ((JCancelListener) made.get(i)).cancel(event);
            }
        }
    }
}
