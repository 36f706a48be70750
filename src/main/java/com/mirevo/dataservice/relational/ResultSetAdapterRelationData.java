/*
 * Presents a relation data to JDBC code as a scrollable, read-only java.sql.ResultSet. One IRowID
 * cursor and one ITuple, both made in the constructor, carry all state: every move asks the
 * cursor, then inits the tuple on the new row ID, and every getter reads that tuple after row()
 * checks that the result set is open and the cursor stands on a row. Label getters resolve the
 * label through the relation's meta data and call the index getter. DSExceptions come out as
 * SQLExceptions with the same message and the cause kept, and close hands the tuple back without
 * closing the relation data.
 */
package com.mirevo.dataservice.relational;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;

import jet.dataengine.api.DSException;

/**
 * A relation data read as a java.sql.ResultSet: a scrollable, read-only cursor over its rows.
 * Dates, times and timestamps come as their java.sql kinds; streams, LOBs, refs and every update
 * are not supported.
 */
public class ResultSetAdapterRelationData implements ResultSet {

    /**
     * Not owned: close leaves it open, and its meta data is fetched afresh on each getObject,
     * findColumn and getMetaData call.
     */
    private final IRelationData relationData;
    /**
     * Made once; moving this result set is moving this cursor, and the row IDs it yields need not
     * be consecutive.
     */
    private IRowID rowID;
    /**
     * Shared by every getter; it holds the row of the last move that landed on a row, so reads are
     * correct only while the cursor still stands there.
     */
    private ITuple tuple;
    /**
     * Once true it stays true; only moves and value reads check it.
     */
    private boolean closed = false;
    /**
     * Kept only to answer getFetchDirection; it is never passed to the cursor and does not change
     * the order of rows.
     */
    private int fetchDirection = FETCH_FORWARD;
    /**
     * Like the fetch direction, this is stored and returned but never used for reading.
     */
    private int fetchSize = 0;

    public ResultSetAdapterRelationData(IRelationData relationData) throws DSException {
        this.relationData = relationData;
        // The cursor starts before the first row, so any getter called before the first move
        // throws "The cursor is on no row".
        this.rowID = relationData.createRowID();
        this.tuple = relationData.createTuple();
    }

    private static SQLException sql(DSException e) {
        // Keeps the DSException as the cause and its message as the text; no SQLState or vendor
        // code is set.
        return new SQLException(e.getMessage(), e);
    }

    private static SQLException unsupported() {
        // A subclass of SQLException, so callers that catch SQLException also catch it.
        return new SQLFeatureNotSupportedException();
    }

    private void checkOpen() throws SQLException {
        // Not called by isFirst, isLast, isBeforeFirst, isAfterLast, getRow, wasNull, getMetaData
        // or findColumn, which keep answering after close.
        if (closed) {
            throw new SQLException("The result set is closed");
        }
    }

    /** Positions the tuple on the cursor's row, if it stands on one. */
    private boolean position(boolean onRow) throws SQLException {
        // The cursor moves first and reports whether it landed on a row; only then is the tuple
        // inited on the current row ID. A move that lands off the rows leaves the tuple on its old
        // row, which row() keeps from being read.
        try {
            if (onRow) {
                tuple.init(rowID.getCurrentRowID());
            }
            return onRow;
        } catch (DSException e) {
            throw sql(e);
        }
    }

    private ITuple row() throws SQLException {
        checkOpen();
        try {
            // The check is on the cursor, not the tuple: after next() runs past the end, the tuple
            // still holds the last row, yet reads fail here.
            if (!rowID.currentRowIDIsAvailable()) {
                throw new SQLException("The cursor is on no row");
            }
        } catch (DSException e) {
            throw sql(e);
        }
        return tuple;
    }

    public boolean next() throws SQLException {
        checkOpen();
        try {
            // With two rows, next() returns true, true, then false, and the third call leaves the
            // cursor after the last row.
            return position(rowID.next());
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean previous() throws SQLException {
        checkOpen();
        try {
            return position(rowID.previous());
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean first() throws SQLException {
        checkOpen();
        try {
            return position(rowID.first());
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean last() throws SQLException {
        checkOpen();
        try {
            return position(rowID.last());
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        try {
            // No tuple init is needed: the cursor stands on no row until the next move.
            rowID.beforeFirst();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public void afterLast() throws SQLException {
        checkOpen();
        try {
            rowID.afterLast();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    /**
     * A negative row counts from the end, as ResultSet.absolute says.
     */
    public boolean absolute(int row) throws SQLException {
        checkOpen();
        try {
            // A positive or zero row is used as is; a negative one counts back from the end: with
            // 10 rows, -1 gives 10 (the last row) and -10 gives 1.
            int target = (row >= 0) ? row : rowID.size() + 1 + row;
            // Targets before the first row clamp to 0, so -11 over 10 rows, like absolute(0),
            // leaves the cursor before the first row.
            rowID.setPosition(Math.max(0, target));
            // The result is whether the cursor stands on a row after setPosition, so the cursor
            // decides what a target past the end gives.
            return position(rowID.currentRowIDIsAvailable());
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean relative(int rows) throws SQLException {
        checkOpen();
        try {
            // Counting from the current row is left to the cursor; the tuple follows only if the
            // cursor lands on a row.
            return position(rowID.relative(rows));
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isFirst() throws SQLException {
        try {
            return rowID.isFirst();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isLast() throws SQLException {
        try {
            return rowID.isLast();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        try {
            return rowID.isBeforeFirst();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isAfterLast() throws SQLException {
        try {
            return rowID.isAfterLast();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public int getRow() throws SQLException {
        try {
            // 0 when off the rows, as ResultSet requires; otherwise the cursor's long position cut
            // to an int.
            return rowID.currentRowIDIsAvailable() ? (int) rowID.getPosition() : 0;
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            // Reflects the last value read through the tuple; a read that fails before reaching
            // the tuple leaves the earlier answer.
            return tuple.wasNull();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    /**
     * Gives the tuple back; the relation data stays open.
     */
    public void close() throws SQLException {
        if (closed) {
            // Closing twice is harmless: the second call returns here.
            return;
        }
        // Marked closed before the tuple goes back, so a failing removeTuple still leaves the
        // result set closed, and a later close will not retry it.
        closed = true;
        try {
            relationData.removeTuple(tuple);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            // A new wrapper around the relation's meta data on each call.
            return new ResultSetMetaDataAdapterRelationMetaData(relationData.getMetaData());
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public int findColumn(String columnLabel) throws SQLException {
        try {
            int column = relationData.getMetaData().findColumn(columnLabel);
            // RelationMetaData.findColumn returns 0 for an unknown label, matching aliases before
            // names and ignoring case; any value below 1 becomes this SQLException.
            if (column < 1) {
                throw new SQLException("No column " + columnLabel);
            }
            return column;
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public int getType() {
        // Reported as scroll-insensitive because the cursor moves both ways over the relation's
        // rows.
        return TYPE_SCROLL_INSENSITIVE;
    }

    public int getConcurrency() {
        return CONCUR_READ_ONLY;
    }

    public int getFetchDirection() {
        return fetchDirection;
    }

    public void setFetchDirection(int direction) {
        // Any value is accepted, valid or not, since nothing reads it.
        fetchDirection = direction;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int rows) {
        // A negative size is also taken as is.
        fetchSize = rows;
    }

    public Statement getStatement() {
        // No Statement lies behind these rows, so callers get null.
        return null;
    }

    public SQLWarning getWarnings() {
        // No warnings are collected, and clearWarnings below has nothing to clear.
        return null;
    }

    public void clearWarnings() {
    }

    public int getHoldability() {
        return CLOSE_CURSORS_AT_COMMIT;
    }

    public String getCursorName() throws SQLException {
        // The relation data's name serves as the cursor name.
        return relationData.getName();
    }

    public <T> T unwrap(Class<T> type) throws SQLException {
        // Unwraps only to a type this object already is, such as ResultSet; the relation data
        // inside cannot be reached this way.
        if (type.isInstance(this)) {
            return type.cast(this);
        }
        throw new SQLException("not a wrapper of " + type.getName());
    }

    public boolean isWrapperFor(Class<?> type) {
        // Answers true exactly where unwrap would succeed.
        return type.isInstance(this);
    }

    public Object getObject(int column) throws SQLException {
        try {
            // Reads through row(), so a closed result set or a cursor off the rows fails before
            // the value is fetched.
            Object value = row().getObject(column);
            // Computed for every value but used only by the three date-like cases below.
            long millis = millis(value);
            // The column's declared type, not the value's class, chooses the conversion: a DATE
            // column holding the Long 1000 gives java.sql.Date(1000), while the same Long in
            // another column is returned unchanged.
            switch (relationData.getMetaData().getColumnType(column)) {
            case java.sql.Types.DATE:
                return (value == null) ? null : new java.sql.Date(millis);
            case java.sql.Types.TIME:
                return (value == null) ? null : new java.sql.Time(millis);
            case java.sql.Types.TIMESTAMP:
                return (value == null) ? null : new java.sql.Timestamp(millis);
            default:
                return value;
            }
        } catch (DSException e) {
            throw sql(e);
        }
    }

    /**
     * The milliseconds of a date-like value (a java.util.Date, a number, or any object with a
     * getTime() method); 0 for others.
     */
    private static long millis(Object value) {
        // The checks run in order: java.util.Date, which covers the java.sql kinds, then Number,
        // read as milliseconds, then a public no-argument getTime() found by reflection.
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                // Only a public getTime is found; if it is missing, throws or returns something
                // other than a number, the result is 0, so a String gives 0.
                Object time = value.getClass().getMethod("getTime").invoke(value);
                if (time instanceof Number) {
                    return ((Number) time).longValue();
                }
            } catch (ReflectiveOperationException e) {
                return 0;
            }
        }
        return 0;
    }

    public Object getObject(String columnLabel) throws SQLException {
        // Label getters resolve the label with findColumn first, so an unknown label throws "No
        // column" before any row is read.
        return getObject(findColumn(columnLabel));
    }

    public String getString(int column) throws SQLException {
        try {
            // The text comes from the tuple; for ArrayTuple it is the stored value's toString.
            return row().getString(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    public boolean getBoolean(int column) throws SQLException {
        try {
            // The tuple decides the conversion; ArrayTuple gives false for SQL NULL and for any
            // text other than "true".
            return row().getBoolean(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    public byte getByte(int column) throws SQLException {
        try {
            // The narrowing is the tuple's: ArrayTuple cuts 300 to 44 through Number.byteValue.
            return row().getByte(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    public short getShort(int column) throws SQLException {
        try {
            return row().getShort(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    public int getInt(int column) throws SQLException {
        try {
            // SQL NULL comes back as 0, so callers check wasNull to tell it from a stored 0.
            return row().getInt(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    public long getLong(int column) throws SQLException {
        try {
            return row().getLong(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    public float getFloat(int column) throws SQLException {
        try {
            // The float and double getters also give 0 for SQL NULL; the tuple does the
            // conversion.
            return row().getFloat(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    public double getDouble(int column) throws SQLException {
        try {
            return row().getDouble(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    public BigDecimal getBigDecimal(int column) throws SQLException {
        try {
            // Unlike the primitive getters, SQL NULL arrives here as null with ArrayTuple.
            return row().getBigDecimal(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    public byte[] getBytes(int column) throws SQLException {
        try {
            // ArrayTuple returns byte arrays as held; other values arrive as encoded text.
            return row().getBytes(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    public java.sql.Date getDate(int column) throws SQLException {
        // Goes through getObject, so a date-like column is already a java.sql value; any other
        // non-null value is read by millis, so an Integer 1000 gives a Date 1000 ms after the
        // epoch.
        Object value = getObject(column);
        return (value == null) ? null : new java.sql.Date(millis(value));
    }

    public java.sql.Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public java.sql.Time getTime(int column) throws SQLException {
        // Takes the same path as getDate; a TIMESTAMP column gives a Time that carries its full
        // millisecond count, date part included.
        Object value = getObject(column);
        return (value == null) ? null : new java.sql.Time(millis(value));
    }

    public java.sql.Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public java.sql.Timestamp getTimestamp(int column) throws SQLException {
        // Takes the same path as getDate: only the milliseconds that millis finds reach the new
        // Timestamp.
        Object value = getObject(column);
        return (value == null) ? null : new java.sql.Timestamp(millis(value));
    }

    public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    /**
     * From here on, every method throws SQLFeatureNotSupportedException: updates, inserts,
     * deletes, streams, LOBs, refs, row IDs, SQLXML, URLs, NStrings, the Calendar and scale
     * variants, and typed getObject.
     */
    public void cancelRowUpdates() throws SQLException {
        throw unsupported();
    }

    public void deleteRow() throws SQLException {
        throw unsupported();
    }

    /**
     * getArray is refused even though ITuple has getArray, since that returns this program's Array
     * type, not java.sql.Array.
     */
    public java.sql.Array getArray(String p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.Array getArray(int p0) throws SQLException {
        throw unsupported();
    }

    public java.io.InputStream getAsciiStream(String p0) throws SQLException {
        throw unsupported();
    }

    public java.io.InputStream getAsciiStream(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * The scale-taking getBigDecimal is refused; the one-argument form above works.
     */
    public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
        throw unsupported();
    }

    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        throw unsupported();
    }

    public java.io.InputStream getBinaryStream(String p0) throws SQLException {
        throw unsupported();
    }

    public java.io.InputStream getBinaryStream(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * Blobs and Clobs are refused here; the tuple's own getBlob and getClob are not reached
     * through this class.
     */
    public java.sql.Blob getBlob(String p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.Blob getBlob(int p0) throws SQLException {
        throw unsupported();
    }

    public java.io.Reader getCharacterStream(String p0) throws SQLException {
        throw unsupported();
    }

    public java.io.Reader getCharacterStream(int p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.Clob getClob(String p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.Clob getClob(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * Date, Time and Timestamp reads with a Calendar are refused; the forms without a Calendar
     * convert through millis.
     */
    public java.sql.Date getDate(String p0, Calendar p1) throws SQLException {
        throw unsupported();
    }

    public java.sql.Date getDate(int p0, Calendar p1) throws SQLException {
        throw unsupported();
    }

    public java.io.Reader getNCharacterStream(String p0) throws SQLException {
        throw unsupported();
    }

    public java.io.Reader getNCharacterStream(int p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.NClob getNClob(String p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.NClob getNClob(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * getNString is refused, though getString reads the same text column.
     */
    public String getNString(String p0) throws SQLException {
        throw unsupported();
    }

    public String getNString(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * getObject with a target class or a type map is refused; only the plain form converts
     * date-like columns.
     */
    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        throw unsupported();
    }

    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
        throw unsupported();
    }

    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        throw unsupported();
    }

    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
        throw unsupported();
    }

    public java.sql.Ref getRef(String p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.Ref getRef(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * java.sql.RowId is refused; the relation data's row IDs stay inside the cursor.
     */
    public java.sql.RowId getRowId(String p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.RowId getRowId(int p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
        throw unsupported();
    }

    public java.sql.Time getTime(String p0, Calendar p1) throws SQLException {
        throw unsupported();
    }

    public java.sql.Time getTime(int p0, Calendar p1) throws SQLException {
        throw unsupported();
    }

    public java.sql.Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
        throw unsupported();
    }

    public java.sql.Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
        throw unsupported();
    }

    public java.net.URL getURL(String p0) throws SQLException {
        throw unsupported();
    }

    /**
     * URL reads are refused; a URL stored as text can still be read with getString.
     */
    public java.net.URL getURL(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * The deprecated unicode stream is refused like the other streams.
     */
    public java.io.InputStream getUnicodeStream(String p0) throws SQLException {
        throw unsupported();
    }

    public java.io.InputStream getUnicodeStream(int p0) throws SQLException {
        throw unsupported();
    }

    /**
     * No insert row exists, so inserting and moving to or from it all throw.
     */
    public void insertRow() throws SQLException {
        throw unsupported();
    }

    public void moveToCurrentRow() throws SQLException {
        throw unsupported();
    }

    public void moveToInsertRow() throws SQLException {
        throw unsupported();
    }

    /**
     * refreshRow throws rather than re-reading; a row can only be read again by moving the cursor.
     */
    public void refreshRow() throws SQLException {
        throw unsupported();
    }

    /**
     * rowDeleted, rowInserted and rowUpdated throw instead of answering false.
     */
    public boolean rowDeleted() throws SQLException {
        throw unsupported();
    }

    public boolean rowInserted() throws SQLException {
        throw unsupported();
    }

    public boolean rowUpdated() throws SQLException {
        throw unsupported();
    }

    /**
     * Every update method throws, by index or by label, in line with the CONCUR_READ_ONLY that
     * getConcurrency reports.
     */
    public void updateArray(String p0, java.sql.Array p1) throws SQLException {
        throw unsupported();
    }

    public void updateArray(int p0, java.sql.Array p1) throws SQLException {
        throw unsupported();
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
        throw unsupported();
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
        throw unsupported();
    }

    public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
        throw unsupported();
    }

    public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
        throw unsupported();
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
        throw unsupported();
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
        throw unsupported();
    }

    public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateBlob(String p0, java.io.InputStream p1) throws SQLException {
        throw unsupported();
    }

    public void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
        throw unsupported();
    }

    public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateBlob(int p0, java.io.InputStream p1) throws SQLException {
        throw unsupported();
    }

    public void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
        throw unsupported();
    }

    public void updateBoolean(String p0, boolean p1) throws SQLException {
        throw unsupported();
    }

    public void updateBoolean(int p0, boolean p1) throws SQLException {
        throw unsupported();
    }

    public void updateByte(String p0, byte p1) throws SQLException {
        throw unsupported();
    }

    public void updateByte(int p0, byte p1) throws SQLException {
        throw unsupported();
    }

    public void updateBytes(String p0, byte[] p1) throws SQLException {
        throw unsupported();
    }

    public void updateBytes(int p0, byte[] p1) throws SQLException {
        throw unsupported();
    }

    public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateClob(String p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateClob(String p0, java.sql.Clob p1) throws SQLException {
        throw unsupported();
    }

    public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateClob(int p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateClob(int p0, java.sql.Clob p1) throws SQLException {
        throw unsupported();
    }

    public void updateDate(String p0, java.sql.Date p1) throws SQLException {
        throw unsupported();
    }

    public void updateDate(int p0, java.sql.Date p1) throws SQLException {
        throw unsupported();
    }

    public void updateDouble(String p0, double p1) throws SQLException {
        throw unsupported();
    }

    public void updateDouble(int p0, double p1) throws SQLException {
        throw unsupported();
    }

    public void updateFloat(String p0, float p1) throws SQLException {
        throw unsupported();
    }

    public void updateFloat(int p0, float p1) throws SQLException {
        throw unsupported();
    }

    public void updateInt(String p0, int p1) throws SQLException {
        throw unsupported();
    }

    public void updateInt(int p0, int p1) throws SQLException {
        throw unsupported();
    }

    public void updateLong(String p0, long p1) throws SQLException {
        throw unsupported();
    }

    public void updateLong(int p0, long p1) throws SQLException {
        throw unsupported();
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateNClob(String p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateNClob(String p0, java.sql.NClob p1) throws SQLException {
        throw unsupported();
    }

    public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw unsupported();
    }

    public void updateNClob(int p0, java.io.Reader p1) throws SQLException {
        throw unsupported();
    }

    public void updateNClob(int p0, java.sql.NClob p1) throws SQLException {
        throw unsupported();
    }

    public void updateNString(String p0, String p1) throws SQLException {
        throw unsupported();
    }

    public void updateNString(int p0, String p1) throws SQLException {
        throw unsupported();
    }

    /**
     * Even writing SQL NULL is refused.
     */
    public void updateNull(String p0) throws SQLException {
        throw unsupported();
    }

    public void updateNull(int p0) throws SQLException {
        throw unsupported();
    }

    public void updateObject(String p0, Object p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateObject(String p0, Object p1) throws SQLException {
        throw unsupported();
    }

    public void updateObject(int p0, Object p1, int p2) throws SQLException {
        throw unsupported();
    }

    public void updateObject(int p0, Object p1) throws SQLException {
        throw unsupported();
    }

    public void updateRef(String p0, java.sql.Ref p1) throws SQLException {
        throw unsupported();
    }

    public void updateRef(int p0, java.sql.Ref p1) throws SQLException {
        throw unsupported();
    }

    /**
     * updateRow throws, so no change ever reaches the relation data.
     */
    public void updateRow() throws SQLException {
        throw unsupported();
    }

    public void updateRowId(String p0, java.sql.RowId p1) throws SQLException {
        throw unsupported();
    }

    public void updateRowId(int p0, java.sql.RowId p1) throws SQLException {
        throw unsupported();
    }

    public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
        throw unsupported();
    }

    public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
        throw unsupported();
    }

    public void updateShort(String p0, short p1) throws SQLException {
        throw unsupported();
    }

    public void updateShort(int p0, short p1) throws SQLException {
        throw unsupported();
    }

    public void updateString(String p0, String p1) throws SQLException {
        throw unsupported();
    }

    public void updateString(int p0, String p1) throws SQLException {
        throw unsupported();
    }

    public void updateTime(String p0, java.sql.Time p1) throws SQLException {
        throw unsupported();
    }

    public void updateTime(int p0, java.sql.Time p1) throws SQLException {
        throw unsupported();
    }

    public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
        throw unsupported();
    }

    /**
     * The last update form, like all those before it, only throws.
     */
    public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
        throw unsupported();
    }

}
