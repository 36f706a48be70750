/*
 * Tracks every tuple it creates so that closing the data closes them all, and builds cursors over
 * itself. Subclasses supply createTupleReal, and they may release their own resources in onClose,
 * which close calls after the tuples are gone.
 */
package com.mirevo.dataservice.relational;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;

/**
 * Base of relation data: a name, the tuples handed out (closed with the data) and the cursor
 * relations made over it.
 */
public abstract class ARelationData implements IRelationData {

    protected String name;
    private final List tuples = new ArrayList();
    private boolean closed = false;

    protected ARelationData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract ITuple createTupleReal() throws DSException;

    /** Releases what the subclass holds; called once, by close. */
    protected void onClose() throws DSException {
    }

    public ITuple createTuple() throws DSException {
        ITuple tuple = createTupleReal();
        tuples.add(tuple);
        return tuple;
    }

    /**
     * Closes the tuple and forgets it.
     */
    public void removeTuple(ITuple tuple) throws DSException {
        // A tuple this data did not create, or one already removed, is left untouched.
        if (tuples.remove(tuple)) {
            tuple.close();
        }
    }

    public ARelation createRelation() throws DSException {
        // An empty anonymous subclass, because ARelation is abstract but needs nothing overridden.
        return new ARelation(this) {
        };
    }

    public long getIOTime() {
        // 0 means no I/O time is measured; AResultSetRelationData overrides this with its fetch
        // time.
        return 0;
    }

    /**
     * Closes every tuple still out, then the data itself. A second call does nothing.
     */
    public void close() throws DSException {
        if (closed) {
            return;
        }
        closed = true;
        // Removing from the end avoids shifting the list, so tuples are closed in reverse order of
        // creation.
        while (!tuples.isEmpty()) {
            ((ITuple) tuples.remove(tuples.size() - 1)).close();
        }
        onClose();
    }

    public String toString() {
        return getClass().getName() + " [" + name + "]";
    }
}
