/*
 * Keeps a relation's rows in an in-memory list. Producers call append for each row and
 * appendFinished once. Readers then use tuples over the same list and row-ID cursors over its
 * positions. The finished flag blocks only further appends, not reading, and onClose empties the
 * list.
 */
package com.mirevo.dataservice.relational.swap;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.ArrayTuple;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RowIDCursor;
import com.mirevo.dataservice.util.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;

/**
 * Relation data kept in memory: rows are appended one by one until appendFinished, then read.
 * A row is an object array whose element n is column n (element 0 unused); row IDs count from 0.
 */
public class RelationPool extends ARelationData {

    private final JRelationMetaData metaData;
    /**
     * Rows are stored by reference, not copied, so a caller must not change an array after
     * appending it.
     */
    protected final List rows = new ArrayList();
    private boolean finished = false;

    public RelationPool(String name, JRelationMetaData metaData) {
        super(name);
        this.metaData = metaData;
    }

    /**
     * Appends a row. Throws DSException once appendFinished has been called.
     */
    public void append(Object[] row) throws DSException {
        if (finished) {
            throw new DSException("Relation " + name + " is already complete");
        }
        rows.add(row);
    }

    public void appendFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getRowCount() {
        return rows.size();
    }

    protected ITuple createTupleReal() {
        return new ArrayTuple(metaData, rows);
    }

    public IRowID createRowID() {
        // The cursor covers only the rows present when it is created; rows appended later are not
        // in it.
        IntArrayList ids = new IntArrayList(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            ids.add(i);
        }
        return new RowIDCursor(ids);
    }

    public JRelationMetaData getMetaData() {
        return metaData;
    }

    public int getType() {
        return 67108865;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    protected void onClose() {
        rows.clear();
    }
}
