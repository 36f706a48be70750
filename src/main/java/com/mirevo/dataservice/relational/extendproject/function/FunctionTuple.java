/*
 * Holds a single reusable row for the values of the extend functions: the base ArrayTuple is built
 * over a one-element list, init is called with index 0 of that only row, and set writes straight
 * into that row, so the tuple always reads the latest values. Columns count from 1, and slot 0 is
 * not used.
 */
package com.mirevo.dataservice.relational.extendproject.function;

import com.mirevo.dataservice.relational.ArrayTuple;
import com.mirevo.dataservice.relational.RelationMetaData;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;

/**
 * The values the extend functions computed for the current row, one column per function.
 */
public class FunctionTuple extends ArrayTuple {

    private final List rows;

    public FunctionTuple(RelationMetaData metaData) throws DSException {
        this(metaData, new ArrayList());
    }

    private FunctionTuple(RelationMetaData metaData, List rows) throws DSException {
        super(metaData, rows);
        this.rows = rows;
        // One extra slot because columns count from 1.
        rows.add(new Object[metaData.getColumnCount() + 1]);
        init(0);
    }

    /**
     * There is no range check: the column must be from 1 to the column count, or
     * ArrayIndexOutOfBoundsException follows.
     */
    public void set(int column, Object value) {
        ((Object[]) rows.get(0))[column] = value;
    }

    /** Clears the values of the previous row. */
    public void reset() {
        // The same array is cleared in place; no new row is made.
        java.util.Arrays.fill((Object[]) rows.get(0), null);
    }
}
