/*
 * Wraps the information of a sort or top-N and derives the operator type from it. Information that
 * is an ITopNInformation gives TOPN_OPERATOR; anything else, null included, gives SORT_OPERATOR.
 */
package com.mirevo.dataservice.expression.set.op;

import com.mirevo.dataservice.expression.tuple.op.OperatorImpl;

import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;

/**
 * The sort or top-N operator of a set expression, with the information that says how.
 */
public class SetOperatorImpl extends OperatorImpl implements ISortOperator, ITopNOperator {

    private final IOperatorInformation information;

    public SetOperatorImpl(IOperatorInformation information) {
        // The type is fixed here and the information is never replaced afterwards, so the two
        // always agree.
        super(information instanceof ITopNInformation ? OperatorTypes.TOPN_OPERATOR : OperatorTypes.SORT_OPERATOR);
        this.information = information;
    }

    public IOperatorInformation getOperatorInformation() {
        return information;
    }
}
