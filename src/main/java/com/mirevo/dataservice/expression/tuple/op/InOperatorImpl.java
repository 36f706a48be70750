/*
 * Binds the IN code to an OperatorImpl and adds the IIn marker, so it equals any OperatorImpl that
 * has that code.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.op.IIn;

/**
 * The in operator.
 */
public class InOperatorImpl extends OperatorImpl implements IIn {

    public InOperatorImpl() {
        super(OperatorTypes.IN);
    }
}
