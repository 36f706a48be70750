/*
 * Views a subset or reordering of another relation data through an IntList of row IDs. Cursors
 * walk the list, while the tuples, their return and the meta data all come from the base.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

/**
 * The rows of another relation data that a list of row IDs names, in the list's order. Tuples
 * are the base data's own; closing this leaves the base data open.
 */
public class RIDRelationData extends ARelationData {

    private final IRelationData base;
    private final IntList rowIDs;

    public RIDRelationData(String name, IRelationData base, IntList rowIDs) {
        super(name);
        this.base = base;
        this.rowIDs = rowIDs;
    }

    protected ITuple createTupleReal() throws DSException {
        return base.createTuple();
    }

    public void removeTuple(ITuple tuple) throws DSException {
        base.removeTuple(tuple);
    }

    public IRowID createRowID() {
        // Each call makes a fresh cursor over the same list, so readers move independently.
        return new RowIDCursor(rowIDs);
    }

    public JRelationMetaData getMetaData() throws DSException {
        return base.getMetaData();
    }

    public int getType() {
        return 67108868;
    }

    public boolean isEmpty() {
        // Decided by the list alone; the base is not consulted.
        return rowIDs.isEmpty();
    }
}
