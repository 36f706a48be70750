/*
 * Subclasses DSException for the OLAP layer. Its three constructors pass a message key, optional
 * arguments and an optional cause straight to DSException.
 */
package jet.dataengine.api.schema.olap;

import jet.dataengine.api.DSException;

/**
 * An error of the OLAP part of the data engine: a bad cube, dimension, measure or type.
 */
public class OLAPException extends DSException {
    /**
     * The throwable is handed on as the cause.
     */
    public OLAPException(int key, Object[] args, Throwable throwable) {
        super(key, args, throwable);
    }

    public OLAPException(int key, Object[] args) {
        super(key, args);
    }

    public OLAPException(int key) {
        super(key);
    }
}
