/*
 * Declares the row-reading contract a data source connection must fulfil: a cursor over returned
 * rows with positioning and typed value reads. Subclasses supply every behaviour, since the class
 * holds no state and shares no code. Callers move the cursor with next, first, beforeFirst or
 * setPosition and then read the current row's columns by number or by name, with findColumn
 * mapping a name to its number. Every member reports failure as DSException rather than
 * SQLException.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRowDataMetaData;
import com.mirevo.dataservice.relational.ARowDataMetaData;

import java.math.BigDecimal;
import java.math.BigInteger;

import jet.dataengine.api.DSException;

/**
 * The rows a data source connection returns, read as a java.sql.ResultSet is: by column number
 * (from 1) or name, moving with next().
 */
public abstract class AConneactionRowDataSet {

    /**
     * Gives the column number that the int-indexed getters below accept for the same column.
     */
    public abstract int findColumn(String columnName) throws DSException;

    /**
     * Returns whether the cursor now stands on a row, so a caller reads the rows by looping while
     * it returns true.
     */
    public abstract boolean next() throws DSException;

    public abstract void close() throws DSException;

    public abstract void beforeFirst() throws DSException;

    public abstract boolean first() throws DSException;

    /**
     * Positions are long, matching RowIDCursor's long setPosition and getPosition.
     */
    public abstract void setPosition(long position) throws DSException;

    public abstract long getPosition() throws DSException;

    /**
     * Two metadata views: getMetaData returns the API-level JRowDataMetaData, getInnerMetaData the
     * relational package's ARowDataMetaData.
     */
    public abstract JRowDataMetaData getMetaData() throws DSException;

    public abstract ARowDataMetaData getInnerMetaData() throws DSException;

    public abstract int getType() throws DSException;

    /**
     * Follows the ResultSet reading pattern: primitive getters such as getInt cannot return null,
     * so wasNull is how a caller tells a missing value from zero or false.
     */
    public abstract boolean wasNull() throws DSException;

    public abstract BigDecimal getBigDecimal(int columnIndex) throws DSException;

    public abstract BigDecimal getBigDecimal(String columnName) throws DSException;

    /**
     * getBigInteger has no java.sql.ResultSet counterpart; it sits beside getBigDecimal for
     * whole-number values.
     */
    public abstract BigInteger getBigInteger(int columnIndex) throws DSException;

    public abstract BigInteger getBigInteger(String columnName) throws DSException;

    /**
     * Blob, Clob, Date, Time and Timestamp here are the com.mirevo.api.datatypes types from the
     * imports, not the java.sql classes of the same names.
     */
    public abstract Blob getBlob(int columnIndex) throws DSException;

    public abstract Blob getBlob(String columnName) throws DSException;

    public abstract boolean getBoolean(int columnIndex) throws DSException;

    public abstract boolean getBoolean(String columnName) throws DSException;

    public abstract byte getByte(int columnIndex) throws DSException;

    public abstract byte getByte(String columnName) throws DSException;

    public abstract byte[] getBytes(int columnIndex) throws DSException;

    public abstract byte[] getBytes(String columnName) throws DSException;

    public abstract Clob getClob(int columnIndex) throws DSException;

    public abstract Clob getClob(String columnName) throws DSException;

    public abstract Date getDate(int columnIndex) throws DSException;

    public abstract Date getDate(String columnName) throws DSException;

    public abstract double getDouble(int columnIndex) throws DSException;

    public abstract double getDouble(String columnName) throws DSException;

    public abstract float getFloat(int columnIndex) throws DSException;

    public abstract float getFloat(String columnName) throws DSException;

    public abstract int getInt(int columnIndex) throws DSException;

    public abstract int getInt(String columnName) throws DSException;

    public abstract long getLong(int columnIndex) throws DSException;

    public abstract long getLong(String columnName) throws DSException;

    public abstract Object getObject(int columnIndex) throws DSException;

    public abstract Object getObject(String columnName) throws DSException;

    public abstract short getShort(int columnIndex) throws DSException;

    public abstract short getShort(String columnName) throws DSException;

    public abstract String getString(int columnIndex) throws DSException;

    public abstract String getString(String columnName) throws DSException;

    public abstract Time getTime(int columnIndex) throws DSException;

    public abstract Time getTime(String columnName) throws DSException;

    public abstract Timestamp getTimestamp(int columnIndex) throws DSException;

    /**
     * As with every getter here, the int and String overloads read the same current-row value,
     * picked either by column number or by name.
     */
    public abstract Timestamp getTimestamp(String columnName) throws DSException;
}
