/*
 * A DSException subtype for filter failures; the key and arguments pass straight to DSException,
 * as in new FilterException(5842, new String[]{name}).
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor;

import jet.dataengine.api.DSException;

/**
 * A filter expression could not be built or evaluated. It carries a numeric error key and its
 * arguments.
 */
public class FilterException extends DSException {

    private static final long serialVersionUID = 1L;

    public FilterException(int key, Object[] args) {
        super(key, args);
    }
}
