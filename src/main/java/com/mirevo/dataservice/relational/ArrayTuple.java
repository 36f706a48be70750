/*
 * Serves typed column values from a list of object arrays, one array per row. init picks the array
 * by its index. Every getter then goes through value, which checks that a row is set and that the
 * column fits the array, and records nullness for wasNull. Numeric getters share number, which
 * also turns booleans and text into numbers, while the date, LOB, array and nested-relation
 * getters only check the value's class.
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
import java.math.BigInteger;
import java.util.List;

import jet.dataengine.api.DSException;

/**
 * A tuple over rows held as object arrays: the row ID is the index in the list, and column n is
 * element n of the row (element 0 is unused). A null element is SQL NULL. Numbers, booleans and
 * strings are converted to the type asked for.
 */
public class ArrayTuple implements ITuple {

    /**
     * Describes the columns for dataType and getMetaData only; the values in the rows are never
     * checked against it.
     */
    private final JRelationMetaData metaData;
    /**
     * Each element must be an Object[]; init casts it, so any other element fails there with a
     * ClassCastException.
     */
    private final List rows;
    private Object[] row;
    private boolean lastWasNull = false;

    public ArrayTuple(JRelationMetaData metaData, List rows) {
        this.metaData = metaData;
        this.rows = rows;
    }

    /**
     * Row IDs run from 0 to size - 1: with three rows, init(2) picks the last row and init(3)
     * throws.
     */
    public void init(int rowID) throws DSException {
        if (rowID < 0 || rowID >= rows.size()) {
            throw new DSException("No row " + rowID);
        }
        row = (Object[]) rows.get(rowID);
    }

    public JRelationMetaData getMetaData() {
        return metaData;
    }

    public int dataType(int columnIndex) throws DSException {
        return metaData.getColumnType(columnIndex);
    }

    private Object value(int columnIndex) throws DSException {
        if (row == null) {
            throw new DSException("The tuple is on no row");
        }
        // The range comes from the array, not the meta data: an array of length 4 gives columns 1
        // to 3, and element 0 is never read.
        if (columnIndex < 1 || columnIndex >= row.length) {
            throw new DSException("Column index out of range: " + columnIndex);
        }
        Object value = row[columnIndex];
        // Every read, isNull and the typed getters included, resets the flag that wasNull reports.
        lastWasNull = value == null;
        return value;
    }

    private Number number(int columnIndex) throws DSException {
        Object value = value(columnIndex);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        try {
            // Any other value is read through its trimmed text: " 12.5 " gives 12.5, while "abc"
            // or an empty string fails with DSException.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new DSException("Not a number: " + value);
        }
    }

    public boolean isNull(int columnIndex) throws DSException {
        return value(columnIndex) == null;
    }

    public boolean wasNull() {
        return lastWasNull;
    }

    public Object getObject(int columnIndex) throws DSException {
        return value(columnIndex);
    }

    public String getString(int columnIndex) throws DSException {
        Object value = value(columnIndex);
        return (value == null) ? null : value.toString();
    }

    public boolean getBoolean(int columnIndex) throws DSException {
        Object value = value(columnIndex);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        // Any nonzero number is true, 0.5 included; text is true only when it reads "true" in any
        // case, so "1" or "yes" gives false.
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value.toString().trim().equalsIgnoreCase("true");
    }

    public byte getByte(int columnIndex) throws DSException {
        Number n = number(columnIndex);
        // A null column gives 0; larger values are cut by Number.byteValue, so 300 gives 44.
        return (n == null) ? 0 : n.byteValue();
    }

    public short getShort(int columnIndex) throws DSException {
        Number n = number(columnIndex);
        return (n == null) ? 0 : n.shortValue();
    }

    public int getInt(int columnIndex) throws DSException {
        Number n = number(columnIndex);
        return (n == null) ? 0 : n.intValue();
    }

    public long getLong(int columnIndex) throws DSException {
        Number n = number(columnIndex);
        return (n == null) ? 0 : n.longValue();
    }

    public float getFloat(int columnIndex) throws DSException {
        Number n = number(columnIndex);
        return (n == null) ? 0 : n.floatValue();
    }

    public double getDouble(int columnIndex) throws DSException {
        Number n = number(columnIndex);
        return (n == null) ? 0 : n.doubleValue();
    }

    public BigDecimal getBigDecimal(int columnIndex) throws DSException {
        Number n = number(columnIndex);
        if (n == null || n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        // Doubles and floats go through their text, so 0.1 stays 0.1 instead of its binary
        // expansion; every other number, a boolean's 1 or 0 included, goes through longValue.
        return (n instanceof Double || n instanceof Float) ? new BigDecimal(n.toString())
                : BigDecimal.valueOf(n.longValue());
    }

    public BigInteger getBigInteger(int columnIndex) throws DSException {
        BigDecimal d = getBigDecimal(columnIndex);
        // The fraction is dropped toward zero: 12.9 gives 12 and -12.9 gives -12.
        return (d == null) ? null : d.toBigInteger();
    }

    public byte[] getBytes(int columnIndex) throws DSException {
        Object value = value(columnIndex);
        // Values other than byte arrays are encoded by String.getBytes, with the platform's
        // default charset.
        return (value == null || value instanceof byte[]) ? (byte[]) value : value.toString().getBytes();
    }

    private Object typed(int columnIndex, Class type) throws DSException {
        Object value = value(columnIndex);
        // Nothing is converted here: a value of another class fails with a DSException naming the
        // column and the class, while null passes.
        if (value != null && !type.isInstance(value)) {
            throw new DSException("Column " + columnIndex + " holds no " + type.getName() + ": " + value);
        }
        return value;
    }

    public Date getDate(int columnIndex) throws DSException {
        return (Date) typed(columnIndex, Date.class);
    }

    public Time getTime(int columnIndex) throws DSException {
        return (Time) typed(columnIndex, Time.class);
    }

    public Timestamp getTimeStamp(int columnIndex) throws DSException {
        return (Timestamp) typed(columnIndex, Timestamp.class);
    }

    public Blob getBlob(int columnIndex) throws DSException {
        return (Blob) typed(columnIndex, Blob.class);
    }

    public Clob getClob(int columnIndex) throws DSException {
        return (Clob) typed(columnIndex, Clob.class);
    }

    public Array getArray(int columnIndex) throws DSException {
        return (Array) typed(columnIndex, Array.class);
    }

    public IRelationData getRelationData(int columnIndex) throws DSException {
        return (IRelationData) typed(columnIndex, IRelationData.class);
    }

    public void close() {
        // Only detaches the row; the list is kept, and a later init makes the tuple usable again.
        row = null;
    }
}
