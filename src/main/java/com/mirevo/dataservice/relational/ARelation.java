/*
 * Wraps a relation data in a forward cursor. A row-id iterator chooses the current row, and a
 * single tuple, created once, is pointed at that row; every getter delegates to the tuple. The
 * cursor holds that tuple for its whole lifetime and hands it back on close, while the relation
 * data stays open. beforeFirst lets the rows be walked again.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationAccessor;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * A cursor over a relation data's rows, read as a java.sql.ResultSet is: next() moves to the
 * following row, and the getters read its columns (from 1).
 */
public abstract class ARelation implements JRelationAccessor {

    /**
     * The relation data belongs to whoever made this cursor; nothing here ever closes it.
     */
    private final IRelationData relationData;
    private final IRowID rowID;
    /**
     * One tuple for the whole walk, re-pointed at each row, so it only ever shows the current row.
     */
    private final ITuple tuple;

    protected ARelation(IRelationData relationData) throws DSException {
        this.relationData = relationData;
        // Both the row-id iterator and the tuple come from the relation data, which for an
        // ARelationData registers the tuple so that closing the data closes it too.
        this.rowID = relationData.createRowID();
        this.tuple = relationData.createTuple();
    }

    public String getName() {
        return relationData.getName();
    }

    public IRelationData getRelationData() {
        return relationData;
    }

    public JRelationMetaData getMetaData() throws DSException {
        return relationData.getMetaData();
    }

    public boolean next() throws DSException {
        // When the row ids run out, the tuple is not moved and keeps the row it was last set to.
        if (!rowID.next()) {
            return false;
        }
        // Must follow a true rowID.next(): the getters read whatever row the tuple was last
        // initialised to, and this cursor initialises it nowhere else.
        tuple.init(rowID.getCurrentRowID());
        return true;
    }

    public void beforeFirst() throws DSException {
        // Only the row-id iterator is rewound; the tuple stays on its row until the next call to
        // next.
        rowID.beforeFirst();
    }

    public int getRowID() throws DSException {
        // The id of the current row within the relation data, the same id the tuple was
        // initialised with.
        return rowID.getCurrentRowID();
    }

    public ITuple getTuple() {
        return tuple;
    }

    public boolean isNull(int column) throws DSException {
        return tuple.isNull(column);
    }

    public boolean wasNull() throws DSException {
        return tuple.wasNull();
    }

    public Object getObject(int column) throws DSException {
        return tuple.getObject(column);
    }

    public String getString(int column) throws DSException {
        return tuple.getString(column);
    }

    public boolean getBoolean(int column) throws DSException {
        return tuple.getBoolean(column);
    }

    public byte getByte(int column) throws DSException {
        return tuple.getByte(column);
    }

    public short getShort(int column) throws DSException {
        return tuple.getShort(column);
    }

    public int getInt(int column) throws DSException {
        return tuple.getInt(column);
    }

    public long getLong(int column) throws DSException {
        return tuple.getLong(column);
    }

    public float getFloat(int column) throws DSException {
        return tuple.getFloat(column);
    }

    public double getDouble(int column) throws DSException {
        return tuple.getDouble(column);
    }

    public BigDecimal getBigDecimal(int column) throws DSException {
        return tuple.getBigDecimal(column);
    }

    public byte[] getBytes(int column) throws DSException {
        return tuple.getBytes(column);
    }

    public Date getDate(int column) throws DSException {
        return tuple.getDate(column);
    }

    public Time getTime(int column) throws DSException {
        return tuple.getTime(column);
    }

    public Timestamp getTimeStamp(int column) throws DSException {
        return tuple.getTimeStamp(column);
    }

    public Timestamp getTimestamp(int column) throws DSException {
        // ResultSet-style spelling that only forwards to getTimeStamp.
        return getTimeStamp(column);
    }

    public Blob getBlob(int column) throws DSException {
        return tuple.getBlob(column);
    }

    public Clob getClob(int column) throws DSException {
        return tuple.getClob(column);
    }

    public Array getArray(int column) throws DSException {
        return tuple.getArray(column);
    }

    /**
     * Gives the tuple back to the relation data; the data itself stays open.
     */
    public void close() throws DSException {
        // With an ARelationData, removeTuple closes the tuple only if the data still lists it, so
        // closing the cursor twice, or after the data has closed, does nothing more.
        relationData.removeTuple(tuple);
    }
}
