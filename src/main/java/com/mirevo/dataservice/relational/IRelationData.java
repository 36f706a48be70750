/*
 * The contract for a relation's rows: callers get meta data, a row ID cursor and tuples, read each
 * row by moving the cursor and initing a tuple on its ID, then give the tuples back and close.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JRelation;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import jet.dataengine.api.DSException;

/**
 * The rows of a relation. Rows are read through tuples (one per reader, given back with
 * removeTuple) positioned by row IDs, or through a relation, which is a cursor of both.
 */
public interface IRelationData extends JRelation {

    String getName();

    JRelationMetaData getMetaData() throws DSException;

    ITuple createTuple() throws DSException;

    void removeTuple(ITuple tuple) throws DSException;

    IRowID createRowID() throws DSException;

    ARelation createRelation() throws DSException;

    /** The kind of relation data. */
    int getType() throws DSException;

    boolean isEmpty() throws DSException;

    /** Milliseconds spent reading the rows from their source. */
    long getIOTime();

    void close() throws DSException;
}
