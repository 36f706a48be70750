/*
 * The contract for reading one row of a relation data by column: init moves the tuple to a row ID,
 * after which the getters return that row's values converted to the type asked for. The same tuple
 * is inited again for each row rather than made anew.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * One row of a relation data, read by column (from 1) as a java.sql.ResultSet row is. init moves
 * it to a row ID; wasNull tells whether the last value read was SQL NULL.
 */
public interface ITuple {

    void init(int rowID) throws DSException;

    JRelationMetaData getMetaData() throws DSException;

    /** The java.sql.Types code of the column. */
    int dataType(int columnIndex) throws DSException;

    boolean isNull(int columnIndex) throws DSException;

    /**
     * Primitive getters cannot return null, so a caller checks wasNull after getInt or getBoolean;
     * ArrayTuple gives 0 or false for SQL NULL.
     */
    boolean wasNull() throws DSException;

    BigDecimal getBigDecimal(int columnIndex) throws DSException;

    Blob getBlob(int columnIndex) throws DSException;

    boolean getBoolean(int columnIndex) throws DSException;

    byte getByte(int columnIndex) throws DSException;

    byte[] getBytes(int columnIndex) throws DSException;

    Clob getClob(int columnIndex) throws DSException;

    /**
     * Date, Time, Timestamp, Blob, Clob and Array are this program's own data types, not the
     * java.sql types of the same names.
     */
    Date getDate(int columnIndex) throws DSException;

    double getDouble(int columnIndex) throws DSException;

    float getFloat(int columnIndex) throws DSException;

    int getInt(int columnIndex) throws DSException;

    long getLong(int columnIndex) throws DSException;

    Object getObject(int columnIndex) throws DSException;

    short getShort(int columnIndex) throws DSException;

    String getString(int columnIndex) throws DSException;

    Time getTime(int columnIndex) throws DSException;

    Timestamp getTimeStamp(int columnIndex) throws DSException;

    Array getArray(int columnIndex) throws DSException;

    /** A column that holds a nested relation. */
    IRelationData getRelationData(int columnIndex) throws DSException;

    /**
     * ArrayTuple's close only drops its row, so init can use the tuple again.
     */
    void close() throws DSException;
}
