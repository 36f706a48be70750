/*
 * Base of the in-memory relation operators. A subclass implements execute and calls checkCancelled
 * inside its row loops. cancel, arriving through the cancel listener and possibly on another
 * thread, only raises the flag.
 */
package com.mirevo.dataservice.relational.localrelation;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;

/**
 * Works out a relation from relations in memory. A cancel stops a run at its next row with
 * DSException 5880.
 */
public abstract class LocalRelationManager implements JCancelListener {

    /**
     * volatile so a cancel set on another thread is seen by the running loop without locking.
     */
    private volatile boolean cancelled = false;

    public abstract IRelationData execute() throws DSException;

    public void cancel(CancelEvent event) throws DSException {
        cancelled = true;
    }

    protected void checkCancelled() throws DSException {
        if (cancelled) {
            throw new DSException(5880, new Object[]{getClass().getName()});
        }
    }
}
