package jet.dataengine8.core.queryengine.impl;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.AAdditionTuple;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * description: a simple tuple implement holding a single row.
 */
public class SimpleTuple extends AAdditionTuple {
    /**
     * Null cells hold this shared marker, compared by identity. A Java null passed to a put method
     * is stored as is and is not SQL null: isNull and wasNull stay false for it. Use putNull
     * instead.
     */
    private static final Object nullSentinel = new Object();

    /**
     * These are the values getters return for null cells. The numeric and date defaults are
     * non-zero, so callers must check wasNull() rather than the returned value.
     */
    private static final Timestamp defaultTimestamp = new MirevoTimeStamp(-1L);
    private static final Time defaultTime = new MirevoTime(-1L);
    private static final Date defaultDate = new MirevoDate(-1L);
    private static final BigDecimal defaultBigDecimal = new BigDecimal(1.401298464324817e-45);
    private static final Blob defaultBlob = null;
    private static final Clob defaultClob = null;
    private static final byte[] defaultBytes = null;
    private static final Array defaultArray = null;
    private static final IRelationData defaultRelationData = null;

    /**
     * Indexed from 1 like columns, so slot 0 is never used. For 3 columns both arrays have length
     * 4 and the valid indexes are 1 to 3.
     */
    private Object[] values = null;
    private int[] dataTypes = null;

    private boolean lastWasNull = false;
    private JRelationMetaData metaData = null;

    /**
     * This is the next slot each put method writes to. Puts must come in column order, one per
     * column, and refresh() or reset() rewinds to start the next row.
     */
    private int columnIndex = 1;

    /**
     * constructor.
     *
     * @param metaData
     */
    public SimpleTuple(JRelationMetaData metaData) throws DSException {
        if (metaData == null) {
            throw new DSException(2630, new Object[]{"input metadata was null"});
        }
        this.metaData = metaData;
        // column indexes start at 1
        this.values = new Object[metaData.getColumnCount() + 1];

        // initialize data type array
        this.dataTypes = new int[values.length];
        // Column types are cached once here, and the getters check against this cache;
        // dataTypes[0] stays 0.
        for (int i = 1; i < dataTypes.length; i++) {
            dataTypes[i] = metaData.getColumnType(i);
        }
    }

    /**
     * Unlike reset(), this leaves lastWasNull unchanged. Old values stay until they are
     * overwritten.
     */
    public void refresh() {
        this.columnIndex = 1;
    }

    /**
     * put the byte data into value array.
     *
     * @param b
     */
    public void putByte(byte b) {
        // Put methods do no type check, and a put past the last column throws
        // ArrayIndexOutOfBoundsException.
        values[columnIndex++] = new Byte(b);
    }

    /**
     * get byte data.
     *
     * @param columnIndex
     * @return byte value
     */
    public byte getByte(int columnIndex) {
        // Every getter first requires its type code to equal the column's cached type, or it
        // throws IllegalArgumentException. It then records whether the cell is null for wasNull().
        checkDataType(Types.TINYINT, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? (byte) 0 : ((Byte) values[columnIndex]).byteValue();
    }

    public void putBoolean(boolean b) {
        values[columnIndex++] = new Boolean(b);
    }

    public boolean getBoolean(int columnIndex) {
        checkDataType(Types.BIT, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        // return false when retrieving a null value
        return (lastWasNull ? false : ((Boolean) values[columnIndex]).booleanValue());
    }

    /**
     * put the short data into value array.
     *
     * @param s is input short data.
     */
    public void putShort(short s) {
        values[columnIndex++] = new Short(s);
    }

    /**
     * get a short type data.
     *
     * @param columnIndex
     */
    public short getShort(int columnIndex) {
        checkDataType(Types.SMALLINT, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? (short) 0 : ((Short) values[columnIndex]).shortValue();
    }

    /**
     * put the int data into value array.
     *
     * @param i is input int data.
     */
    public void putInt(int i) {
        values[columnIndex++] = new Integer(i);
    }

    /**
     * get a integer type data.
     *
     * @param columnIndex
     */
    public int getInt(int columnIndex) {
        checkDataType(Types.INTEGER, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        // Null reads as Integer.MIN_VALUE, not 0.
        return lastWasNull ? Integer.MIN_VALUE : ((Integer) values[columnIndex]).intValue();
    }

    /**
     * put the float data into value array.
     *
     * @param f is input float data.
     */
    public void putFloat(float f) {
        values[columnIndex++] = new Float(f);
    }

    /**
     * get a float type data.
     *
     * @param columnIndex
     */
    public float getFloat(int columnIndex) {
        checkDataType(Types.FLOAT, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        // Null reads as Float.MIN_VALUE, a tiny positive number, not 0.
        return lastWasNull ? Float.MIN_VALUE : ((Float) values[columnIndex]).floatValue();
    }

    /**
     * put the long data into value array.
     *
     * @param l is input long data.
     */
    public void putLong(long l) {
        values[columnIndex++] = new Long(l);
    }

    /**
     * get a long data type data.
     *
     * @param columnIndex
     */
    public long getLong(int columnIndex) {
        checkDataType(Types.BIGINT, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        // Null reads as Integer.MIN_VALUE widened to long.
        return lastWasNull ? Integer.MIN_VALUE : (Long) values[columnIndex];
    }

    /**
     * put the double data into value array.
     *
     * @param d is input double data.
     */
    public void putDouble(double d) {
        values[columnIndex++] = new Double(d);
    }

    /**
     * get a double type data.
     *
     * @param columnIndex
     */
    public double getDouble(int columnIndex) {
        checkDataType(Types.DOUBLE, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        // Null reads as a tiny positive value, the same one defaultBigDecimal is built from.
        return lastWasNull ? 1.401298464324817e-45 : ((Double) values[columnIndex]).doubleValue();
    }

    /**
     * put the big_decimal data into value array.
     *
     * @param bg is input big_decimal data.
     */
    public void putBigDecimal(BigDecimal bg) {
        values[columnIndex++] = bg;
    }

    /**
     * get a decimal type data.
     *
     * @param columnIndex
     */
    public BigDecimal getBigDecimal(int columnIndex) {
        checkDataType(Types.DECIMAL, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultBigDecimal : (BigDecimal) values[columnIndex];
    }

    /**
     * put the date data into value array.
     *
     * @param d is input date data.
     */
    public void putDate(Date d) {
        values[columnIndex++] = d;
    }

    /**
     * get a date type data.
     *
     * @param columnIndex
     */
    public Date getDate(int columnIndex) {
        checkDataType(Types.DATE, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultDate : (Date) values[columnIndex];
    }

    /**
     * put the timestamp data into value array.
     *
     * @param ts is input timestamp data.
     */
    public void putTimeStamp(Timestamp ts) {
        values[columnIndex++] = ts;
    }

    /**
     * get a timestamp type data.
     *
     * @param columnIndex
     */
    public Timestamp getTimeStamp(int columnIndex) {
        checkDataType(Types.TIMESTAMP, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);

        return lastWasNull ? defaultTimestamp : (Timestamp) values[columnIndex];
    }

    /**
     * put the time data into value array.
     *
     * @param t is input time data.
     */
    public void putTime(Time t) {
        values[columnIndex++] = t;
    }

    /**
     * get a time type data.
     *
     * @param columnIndex
     */
    public Time getTime(int columnIndex) {
        checkDataType(Types.TIME, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultTime : (Time) values[columnIndex];
    }

    /**
     * put the string data into value array.
     *
     * @param str is input string data.
     */
    public void putString(String str) {
        values[columnIndex++] = str;
    }

    /**
     * return a string data.
     *
     * @param columnIndex
     */
    public String getString(int columnIndex) {
        checkDataType(Types.VARCHAR, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        // Null reads as "", so only wasNull() separates it from a stored empty string.
        return lastWasNull ? "" : (String) values[columnIndex];
    }

    /**
     * put blob data into value array.
     *
     * @param value is blob data.
     */
    public void putBlob(Blob value) {
        values[columnIndex++] = value;
    }

    /**
     * get the blob type data.
     *
     * @param columnIndex
     */
    public Blob getBlob(int columnIndex) {
        checkDataType(Types.BLOB, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultBlob : (Blob) values[columnIndex];
    }

    /**
     * put Clob data into value array.
     *
     * @param value is Clob data.
     */
    public void putClob(Clob value) {
        values[columnIndex++] = value;

    }

    /**
     * get the Clob type data.
     *
     * @param columnIndex
     */
    public Clob getClob(int columnIndex) {
        checkDataType(Types.CLOB, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultClob : (Clob) values[columnIndex];
    }

    /**
     * put the byte array data into value array.
     *
     * @param bytes
     */
    public void putBytes(byte[] bytes) {
        values[columnIndex++] = bytes;
    }

    /**
     * return the byte array data.
     *
     * @param columnIndex
     */
    public byte[] getBytes(int columnIndex) {
        checkDataType(Types.BINARY, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultBytes : (byte[]) values[columnIndex];
    }

    /**
     * Stores into the next slot like the other put methods; the matching getter requires the
     * column type Integer.MAX_VALUE.
     */
    public void pubRelationData(IRelationData rd) throws DSException {
        values[columnIndex++] = rd;
    }

    public IRelationData getRelationData(int columnIndex) throws DSException {
        // getObject has no case for this type, so such columns must be read with getRelationData.
        checkDataType(Types.RELATION, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultRelationData : (IRelationData) values[columnIndex];
    }

    public Array getArray(int columnIndex) throws DSException {
        checkDataType(Types.ARRAY, columnIndex);
        this.lastWasNull = (values[columnIndex] == nullSentinel);
        return lastWasNull ? defaultArray : (Array) values[columnIndex];
    }

    public void putArray(Array value) throws DSException {
        values[columnIndex++] = value;
    }

    /**
     * get relation meta data.
     */

    public JRelationMetaData getMetaData() {
        return metaData;
    }

    /**
     * reset all value object to last column index to 1.
     */

    public void reset() {
        //clear processd column index
        columnIndex = 1;
        this.lastWasNull = false;
    }

    /**
     * just has one record, so can't move more.
     *
     * @param offset is that the too move record number.
     */

    public void init(int offset) {
        // The tuple holds a single row, so only offset 0 is accepted.
        if (offset != 0) {
            throw new IndexOutOfBoundsException("just has only one tuple, index overflow : " + offset);
        }
    }

    /**
     * nothing is to do.
     */
    public void close() {
    }

    /**
     * put a null value for current column index.
     */
    public void putNull(int type) {
        // The type argument is not used; the marker is the same for every column type.
        values[columnIndex++] = nullSentinel;
    }

    /*
    * return relation wasNull object.
    */
    public boolean wasNull() {
        return lastWasNull;
    }

    /*
    * return the data type of the input column index.
    */
    public int dataType(int index) throws DSException {
        return dataTypes[index];
    }

    /**
     * return the column data by dataTye to Object.
     *
     * @param index
     * @return java.lang.Object.
     */
    public Object getObject(int index) throws DSException {
        // Reads the type from the metadata rather than from the cache. Primitive columns are
        // boxed, so a null cell gives the getter's default rather than Java null. Null blob, clob,
        // bytes and array cells give Java null.
        int type = metaData.getColumnType(index);
        switch (type) {
            case Types.DATE:
                return getDate(index);
            case Types.TIME:
                return getTime(index);
            case Types.TIMESTAMP:
                return getTimeStamp(index);
            case Types.BINARY:
                return getBytes(index);
            case Types.VARCHAR:
                return getString(index);
            case Types.BIT:
                return new Boolean(getBoolean(index));
            case Types.TINYINT:
                return new Byte(getByte(index));
            case Types.SMALLINT:
                return new Short(getShort(index));
            case Types.INTEGER:
                return new Integer(getInt(index));
            case Types.BIGINT:
                return new Long(getLong(index));
            case Types.DECIMAL:
                return getBigDecimal(index);
            case Types.FLOAT:
                return new Float(getFloat(index));
            case Types.DOUBLE:
                return new Double(getDouble(index));
            case Types.BLOB:
                return getBlob(index);
            case Types.CLOB:
                return getClob(index);
            case Types.ARRAY:
                return getArray(index);
            default:
                throw new DSException(2630, new Object[]{metaData.getClass().getName() + " Unkonw dataType in getObject()" + " ColumnIndex: " + index + "; data type: " + type});
        }
    }

    /**
     * judge whether the value at the column index is null.
     *
     * @param columnIndex
     * @return
     */
    public boolean isNull(int columnIndex) {
        // Unlike the getters, this does no type check and leaves lastWasNull unchanged.
        return this.values[columnIndex] == nullSentinel;
    }

    /**
     * check input expect data type and the attribute map type.
     */
    private void checkDataType(int indicateType, int columnIndex) {
        if (indicateType != dataTypes[columnIndex]) {
            throw new IllegalArgumentException("violation data type. indicate " + Types.getDataTypeName(indicateType) + ", but " + Types.getDataTypeName(dataTypes[columnIndex]));
        }
    }
}
