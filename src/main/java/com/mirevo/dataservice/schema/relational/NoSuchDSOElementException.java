/*
 * A DSException that carries only a message, for a schema object that was asked for and is
 * missing.
 */
package com.mirevo.dataservice.schema.relational;

import jet.dataengine.api.DSException;

/**
 * A schema object that was asked for is not there.
 */
public class NoSuchDSOElementException extends DSException {

    private static final long serialVersionUID = 1L;

    public NoSuchDSOElementException(String message) {
        super(message);
    }
}
