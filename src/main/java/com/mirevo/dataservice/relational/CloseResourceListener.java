/*
 * A callback with one step, closeResource, that releases the JDBC resources behind a relation data
 * once that data is closed.
 */
package com.mirevo.dataservice.relational;

import jet.dataengine.api.DSException;

/**
 * Told when a relation data read from a result set is closed, to release the result set,
 * statement and connection behind it (the query engine that opened them).
 */
public interface CloseResourceListener {

    void closeResource() throws DSException;
}
