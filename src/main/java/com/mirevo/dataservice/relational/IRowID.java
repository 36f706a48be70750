/*
 * The contract of a scrollable cursor over row IDs, as ResultSetAdapterRelationData drives it:
 * moves return whether they land on a row, after which getCurrentRowID gives the ID a tuple is
 * inited with. It keeps row IDs and positions apart.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

/**
 * A cursor over the row IDs of a relation data, moved as a java.sql.ResultSet is: it starts before
 * the first row, and next() steps to the following one. A position counts rows from 1.
 */
public interface IRowID {

    int getCurrentRowID() throws DSException;

    /** Whether the cursor stands on a row. */
    boolean currentRowIDIsAvailable() throws DSException;

    IntList getRowIDs() throws DSException;

    int size() throws DSException;

    boolean next() throws DSException;

    boolean previous() throws DSException;

    boolean first() throws DSException;

    boolean last() throws DSException;

    void beforeFirst() throws DSException;

    void afterLast() throws DSException;

    boolean isBeforeFirst() throws DSException;

    boolean isAfterLast() throws DSException;

    boolean isFirst() throws DSException;

    boolean isLast() throws DSException;

    boolean relative(int rows) throws DSException;

    void setFetchDirection(int direction) throws DSException;

    int getFetchDirection() throws DSException;

    void setFetchSize(int rows) throws DSException;

    int getFetchSize() throws DSException;

    void clearWarnings() throws DSException;

    void getWarnings() throws DSException;

    /** The number of rows, as a long. */
    long getExtent() throws DSException;

    /**
     * ResultSetAdapterRelationData.absolute sets position 0 to stand before the first row.
     */
    void setPosition(long position) throws DSException;

    /**
     * Positions and row IDs differ: over the IDs 7 and 3, position 1 holds row ID 7, getRowID(2)
     * gives 3 and getPosition(3) gives 2.
     */
    long getPosition() throws DSException;

    /** The row ID at a position. */
    int getRowID(int position) throws DSException;

    /** The position of a row ID, or -1. */
    int getPosition(int rowID);

    /** Whether every row ID is known (the data has been read to its end). */
    boolean isFinished();
}
