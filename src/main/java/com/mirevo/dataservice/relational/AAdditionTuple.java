/*
 * Declares the write side of a tuple. A subclass keeps a column cursor that each put advances by
 * one, so a row is written in column order with exactly one call per column. refresh and reset
 * then return to column 1, and only reset drops what was written.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * A tuple that is filled by its owner: each put writes the next column, from 1, and
 * refresh or reset starts the next row.
 */
public abstract class AAdditionTuple implements ITuple {

    /**
     * Every put writes to the current column and then moves on, so a row of an int and a string is
     * putInt then putString; to skip a column, call putNull with its type code.
     */
    public abstract void putByte(byte b) throws DSException;

    public abstract void putBoolean(boolean b) throws DSException;

    public abstract void putShort(short s) throws DSException;

    public abstract void putInt(int i) throws DSException;

    public abstract void putFloat(float f) throws DSException;

    public abstract void putLong(long l) throws DSException;

    public abstract void putDouble(double d) throws DSException;

    public abstract void putBigDecimal(BigDecimal bg) throws DSException;

    public abstract void putDate(Date d) throws DSException;

    public abstract void putTimeStamp(Timestamp ts) throws DSException;

    public abstract void putTime(Time t) throws DSException;

    public abstract void putString(String str) throws DSException;

    public abstract void putBlob(Blob value) throws DSException;

    public abstract void putClob(Clob value) throws DSException;

    public abstract void putBytes(byte[] bytes) throws DSException;

    public abstract void putArray(Array value) throws DSException;

    /**
     * Puts a nested relation data into the current column and, like the other puts, advances one
     * column.
     */
    public abstract void pubRelationData(IRelationData rd) throws DSException;

    /** Writes SQL NULL of the java.sql.Types type. */
    public abstract void putNull(int type) throws DSException;

    /** Rewinds to column 1 keeping the values. */
    public abstract void refresh() throws DSException;

    /** Rewinds to column 1 and clears the values. */
    public abstract void reset() throws DSException;
}
