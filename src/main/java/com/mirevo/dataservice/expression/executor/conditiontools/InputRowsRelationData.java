/*
 * rows() runs the subclass's readRows once under the object lock and keeps the list.
 * createTupleReal, createRowID and isEmpty all go through it, so whichever of them is called first
 * triggers the read. Columns always come from the input's metadata, and the type from the
 * constructor.
 */
package com.mirevo.dataservice.expression.executor.conditiontools;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.ArrayTuple;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RowIDCursor;
import com.mirevo.dataservice.util.IntArrayList;

import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.util.DSLog;

/**
 * A relation data with the input's columns whose rows are worked out from the input when first
 * needed and then kept. A subclass reads them in readRows and stops with DSException 5880 once
 * cancelled is set.
 */
abstract class InputRowsRelationData extends ARelationData implements JCancelListener {

    protected final IRelationData input;
    protected final DSLog logger;
    private final int type;
    private List rows;
    /**
     * Volatile because readRows checks it between records while cancel can set it from another
     * thread.
     */
    protected volatile boolean cancelled = false;

    InputRowsRelationData(String name, IRelationData input, DSLog logger, int type) {
        super(name);
        this.input = input;
        this.logger = logger;
        this.type = type;
    }

    public void cancel(CancelEvent event) {
        cancelled = true;
    }

    /** Reads the input and gives the rows, each an Object[] with the columns from index 1. */
    protected abstract List readRows() throws DSException;

    private synchronized List rows() throws DSException {
        // A failed readRows leaves rows null, so the next call reads again; a successful empty
        // list is kept and not read again.
        if (rows == null) {
            rows = readRows();
        }
        return rows;
    }

    protected ITuple createTupleReal() throws DSException {
        return new ArrayTuple(input.getMetaData(), rows());
    }

    public IRowID createRowID() throws DSException {
        int size = rows().size();
        // Row ids are the list positions 0 to size-1 in order, e.g. 3 kept rows give ids 0, 1, 2.
        IntArrayList ids = new IntArrayList(size);
        for (int i = 0; i < size; i++) {
            ids.add(i);
        }
        return new RowIDCursor(ids);
    }

    public JRelationMetaData getMetaData() throws DSException {
        return input.getMetaData();
    }

    public int getType() {
        return type;
    }

    public boolean isEmpty() throws DSException {
        return rows().isEmpty();
    }
}
