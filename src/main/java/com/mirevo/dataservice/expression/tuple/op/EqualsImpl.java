/*
 * Fixes the EQUALS code on an OperatorImpl, so it equals any operator with that code.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.OperatorTypes;

/**
 * The equals operator.
 */
public class EqualsImpl extends OperatorImpl {

    public EqualsImpl() {
        super(OperatorTypes.EQUALS);
    }
}
