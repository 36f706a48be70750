/*
 * Passes the key and arguments straight to the DSException constructor and adds no state of its
 * own.
 */
package com.mirevo.dataservice.expression;

import jet.dataengine.api.DSException;

/**
 * An expression has a shape the data service cannot turn into its own (an unknown operator or
 * expression type). It carries a numeric error key and its arguments.
 */
public class SyntaxError extends DSException {

    private static final long serialVersionUID = 1L;

    public SyntaxError(int key, Object[] args) {
        super(key, args);
    }
}
