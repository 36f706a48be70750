/*
 * Presents the input relation's row-id cursor as the row ids of the extended relation. Each method
 * forwards straight to the wrapped cursor with the same arguments and returns its result
 * unchanged, so movement, position, fetch settings and row-id lists are all those of the input.
 */
package com.mirevo.dataservice.relational.extendproject;

import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

/**
 * Made by ExtendProjectRelationData.createRowID around the input relation's own cursor; it adds no
 * state or checks of its own.
 */
class ExtendProjectRowID implements IRowID {

    /**
     * Holds all cursor state; since output rows correspond one for one to input rows, its ids need
     * no translation.
     */
    private final IRowID delegate;

    public ExtendProjectRowID(IRowID delegate) {
        this.delegate = delegate;
    }

    /**
     * The id returned is an input row id, which is what ExtendProjectTuple.init expects, since it
     * hands the id straight to its input tuple.
     */
    public int getCurrentRowID() throws DSException {
        return delegate.getCurrentRowID();
    }

    public boolean currentRowIDIsAvailable() throws DSException {
        return delegate.currentRowIDIsAvailable();
    }

    public IntList getRowIDs() throws DSException {
        return delegate.getRowIDs();
    }

    public int size() throws DSException {
        return delegate.size();
    }

    public boolean next() throws DSException {
        return delegate.next();
    }

    public void beforeFirst() throws DSException {
        delegate.beforeFirst();
    }

    public void afterLast() throws DSException {
        delegate.afterLast();
    }

    public boolean first() throws DSException {
        return delegate.first();
    }

    public boolean isAfterLast() throws DSException {
        return delegate.isAfterLast();
    }

    public boolean isBeforeFirst() throws DSException {
        return delegate.isBeforeFirst();
    }

    public boolean isFirst() throws DSException {
        return delegate.isFirst();
    }

    public boolean isLast() throws DSException {
        return delegate.isLast();
    }

    public boolean last() throws DSException {
        return delegate.last();
    }

    public boolean previous() throws DSException {
        return delegate.previous();
    }

    public boolean relative(int rows) throws DSException {
        return delegate.relative(rows);
    }

    public void setFetchDirection(int direction) throws DSException {
        delegate.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws DSException {
        delegate.setFetchSize(rows);
    }

    public void clearWarnings() throws DSException {
        delegate.clearWarnings();
    }

    public void getWarnings() throws DSException {
        delegate.getWarnings();
    }

    public int getFetchDirection() throws DSException {
        return delegate.getFetchDirection();
    }

    public int getFetchSize() throws DSException {
        return delegate.getFetchSize();
    }

    public long getExtent() throws DSException {
        return delegate.getExtent();
    }

    public void setPosition(long index) throws DSException {
        delegate.setPosition(index);
    }

    public long getPosition() throws DSException {
        return delegate.getPosition();
    }

    public int getRowID(int index) throws DSException {
        return delegate.getRowID(index);
    }

    public boolean isFinished() {
        return delegate.isFinished();
    }

    public int getPosition(int rowID) {
        return delegate.getPosition(rowID);
    }
}
