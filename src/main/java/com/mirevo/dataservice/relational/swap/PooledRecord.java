/*
 * Extends ArrayTuple with a writable copy of one row. init clones the pooled row into current, the
 * put methods change that copy, and update writes it back into the shared list and re-reads it.
 * Because current is a clone, readers of the list see no change until update.
 */
package com.mirevo.dataservice.relational.swap;

import java.util.List;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ArrayTuple;

import jet.dataengine.api.DSException;

/**
 * A tuple over pooled rows (object arrays, element n is column n, element 0 unused) that can
 * also write them: reset starts a new row that the put methods fill from column 1 on, the
 * indexed put methods change one column of the row read by init, and update stores the row as
 * row rowID of the pool.
 */
public class PooledRecord extends ArrayTuple {

    private final List rows;

    private final int columnCount;

    private Object[] current;

    /**
     * Next column for the sequential put methods; it restarts at 1 after init or reset because
     * index 0 is unused.
     */
    private int next;

    public PooledRecord(JRelationMetaData metaData, List rows) throws DSException {
        super(metaData, rows);
        this.rows = rows;
        this.columnCount = metaData.getColumnCount();
    }

    public void init(int rowID) throws DSException {
        super.init(rowID);
        current = ((Object[]) rows.get(rowID)).clone();
        next = 1;
    }

    /** Starts an empty row. */
    public void reset() {
        current = new Object[columnCount + 1];
        next = 1;
    }

    /** Puts the value into the next column. */
    public void put(Object value) {
        // A put past the last column overflows the array with ArrayIndexOutOfBoundsException. A
        // put before any init or reset fails because current is still null.
        current[next++] = value;
    }

    public void putInt(int value) {
        put(Integer.valueOf(value));
    }

    /** Puts NULL of the given type into the next column. */
    public void putNull(int type) {
        put(null);
    }

    public void putInt(int columnIndex, int value) {
        // Indexed puts take one-based column numbers and leave next unchanged.
        current[columnIndex] = Integer.valueOf(value);
    }

    public void putNull(int columnIndex, int type) {
        current[columnIndex] = null;
    }

    /** Stores the row built as row rowID and reads it back. */
    public void update(int rowID) throws DSException {
        // set only replaces an existing row, so rowID must be below the list size. init then
        // clones the stored array again, making current a fresh copy with next back at 1.
        rows.set(rowID, current);
        init(rowID);
    }
}
