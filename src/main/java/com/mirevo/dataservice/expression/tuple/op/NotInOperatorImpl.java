/*
 * Binds the NOT_IN code to an OperatorImpl and adds the INotIn marker, so it equals any
 * OperatorImpl that has that code.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.op.INotIn;

/**
 * The not-in operator.
 */
public class NotInOperatorImpl extends OperatorImpl implements INotIn {

    public NotInOperatorImpl() {
        super(OperatorTypes.NOT_IN);
    }
}
