/*
 * Reads a whole result file once and then serves it through the standard JDBC ResultSet interface.
 * initialize turns the column descriptions into attributes, streams the file's rows into a
 * RelationPool through ResultSetTool.readRows, and wraps the pool in a
 * ResultSetAdapterRelationData held in rs. Every ResultSet method then goes through rs(), which
 * refuses to work until initialize has succeeded, and forwards the call unchanged. Cursor
 * position, type conversion and which calls are supported therefore all come from the adapter.
 * Calls must run in this order: construct, initialize, then read.
 */
package jet.universe.resultfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.Attribute;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.dataengine.api.DSException;
import jet.datasource.JRColDesc;
import jet.datasource.JRResultSetException;

/**
 * A result set over a result file that holds only rows (as ResultSetTool writes them after the
 * columns); the columns are handed to initialize. Its no-argument constructor lets a driver
 * make it by its class name.
 */
public class UResultFileResultSet implements ResultSet {

    /**
     * Null until initialize completes, because it is assigned only after every row has been read;
     * a failed first initialize leaves it null, and a later failed one leaves the earlier value in
     * place.
     */
    private ResultSet rs;

    /**
     * Sets nothing, so the object cannot answer any call until initialize has run on it.
     */
    public UResultFileResultSet() {
    }

    /**
     * Reads the rows of the file fks[0]. Slot 0 of descs is unused: column n is descs[n].
     */
    public void initialize(JRColDesc[] descs, String[] fks) throws JRResultSetException {
        // The array is one shorter than descs because slot 0 is skipped, so a descs of length 1
        // gives no columns. An empty descs makes this allocation throw NegativeArraySizeException,
        // which is not turned into a JRResultSetException.
        JAttribute[] attributes = new JAttribute[descs.length - 1];
        try {
            for (int i = 1; i < descs.length; i++) {
                JRColDesc d = descs[i];
                // Attribute i-1 is built from descs[i], so JDBC column 1 maps to attributes[0] and
                // to descs[1]; precision is passed as both the third and the fifth argument.
                attributes[i - 1] = new Attribute(d.getColName(), d.getSqlType(), d.getPrecision(), d.getScale(),
                        d.getPrecision(), d.getNullable(), false);
            }
            // The same string fks[0] is given to the pool and is also the path of the file opened
            // next; no other element of fks is read.
            RelationPool pool = new RelationPool(fks[0], new RelationMetaData(attributes));
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fks[0])));
            try {
                // Rows pass from the stream into the pool, which was created with the attributes
                // built above.
                ResultSetTool.readRows(in, pool);
            } finally {
                // Closing in finally releases the file even when readRows throws; after this point
                // the result set works from the pool, not from this stream.
                in.close();
            }
            // Assigned last, so rs never points at a pool whose rows are only partly read.
            rs = new ResultSetAdapterRelationData(pool);
        } catch (IOException e) {
            // Only the message carries over into JRResultSetException; the IOException's type and
            // stack trace are not kept.
            throw new JRResultSetException(e.getMessage());
        } catch (DSException e) {
            // DSException from building the pool or reading rows is reduced to its message in the
            // same way.
            throw new JRResultSetException(e.getMessage());
        }
    }

    /**
     * Every public method reaches the delegate through here, so any call before a successful
     * initialize, close and isClosed included, throws this SQLException instead of a
     * NullPointerException.
     */
    private ResultSet rs() throws SQLException {
        if (rs == null) {
            throw new SQLException("The result file is not read yet");
        }
        return rs;
    }

    /**
     * The metadata is built by the adapter from the attributes, so labels and types come from
     * descs[1] onward; the subclass overrides this method.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return rs().getMetaData();
    }

    /**
     * Cursor moves such as this one, and afterLast, first, last and previous, are answered by the
     * adapter over rows already in the pool; the file is not read again.
     */
    public boolean absolute(int a0) throws SQLException {
        return rs().absolute(a0);
    }
    public void afterLast() throws SQLException {
        rs().afterLast();
    }
    public void beforeFirst() throws SQLException {
        rs().beforeFirst();
    }
    /**
     * Row-edit calls are forwarded as they are, and whether they succeed is up to the adapter;
     * this class has no code that writes rows back to fks[0].
     */
    public void cancelRowUpdates() throws SQLException {
        rs().cancelRowUpdates();
    }
    public void clearWarnings() throws SQLException {
        rs().clearWarnings();
    }
    /**
     * Closes the adapter but leaves rs set, so later calls reach the closed delegate rather than
     * the not-read-yet error.
     */
    public void close() throws SQLException {
        rs().close();
    }
    public void deleteRow() throws SQLException {
        rs().deleteRow();
    }
    /**
     * The adapter resolves labels against the column names taken from each descs[n].getColName().
     */
    public int findColumn(String a0) throws SQLException {
        return rs().findColumn(a0);
    }
    public boolean first() throws SQLException {
        return rs().first();
    }
    /**
     * Each getter comes in a label form and an index form, and both pass on exactly what they are
     * given; indexes start at 1 as JDBC requires, so index 1 reads the column described by
     * descs[1].
     */
    public Array getArray(String a0) throws SQLException {
        return rs().getArray(a0);
    }
    public Array getArray(int a0) throws SQLException {
        return rs().getArray(a0);
    }
    public InputStream getAsciiStream(String a0) throws SQLException {
        return rs().getAsciiStream(a0);
    }
    public InputStream getAsciiStream(int a0) throws SQLException {
        return rs().getAsciiStream(a0);
    }
    /**
     * The two-argument getBigDecimal overloads are the JDBC forms that take a scale, and that
     * scale passes through untouched.
     */
    public BigDecimal getBigDecimal(String a0, int a1) throws SQLException {
        return rs().getBigDecimal(a0, a1);
    }
    public BigDecimal getBigDecimal(String a0) throws SQLException {
        return rs().getBigDecimal(a0);
    }
    public BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
        return rs().getBigDecimal(a0, a1);
    }
    public BigDecimal getBigDecimal(int a0) throws SQLException {
        return rs().getBigDecimal(a0);
    }
    public InputStream getBinaryStream(String a0) throws SQLException {
        return rs().getBinaryStream(a0);
    }
    public InputStream getBinaryStream(int a0) throws SQLException {
        return rs().getBinaryStream(a0);
    }
    public Blob getBlob(String a0) throws SQLException {
        return rs().getBlob(a0);
    }
    public Blob getBlob(int a0) throws SQLException {
        return rs().getBlob(a0);
    }
    public boolean getBoolean(String a0) throws SQLException {
        return rs().getBoolean(a0);
    }
    public boolean getBoolean(int a0) throws SQLException {
        return rs().getBoolean(a0);
    }
    public byte getByte(String a0) throws SQLException {
        return rs().getByte(a0);
    }
    public byte getByte(int a0) throws SQLException {
        return rs().getByte(a0);
    }
    public byte[] getBytes(String a0) throws SQLException {
        return rs().getBytes(a0);
    }
    public byte[] getBytes(int a0) throws SQLException {
        return rs().getBytes(a0);
    }
    public Reader getCharacterStream(String a0) throws SQLException {
        return rs().getCharacterStream(a0);
    }
    public Reader getCharacterStream(int a0) throws SQLException {
        return rs().getCharacterStream(a0);
    }
    public Clob getClob(String a0) throws SQLException {
        return rs().getClob(a0);
    }
    public Clob getClob(int a0) throws SQLException {
        return rs().getClob(a0);
    }
    /**
     * Concurrency, holdability, cursor name and type are those the adapter reports; this class
     * sets none of them.
     */
    public int getConcurrency() throws SQLException {
        return rs().getConcurrency();
    }
    public String getCursorName() throws SQLException {
        return rs().getCursorName();
    }
    /**
     * The Calendar overloads hand the calendar on, so any time-zone adjustment happens in the
     * adapter.
     */
    public Date getDate(String a0, Calendar a1) throws SQLException {
        return rs().getDate(a0, a1);
    }
    public Date getDate(String a0) throws SQLException {
        return rs().getDate(a0);
    }
    public Date getDate(int a0, Calendar a1) throws SQLException {
        return rs().getDate(a0, a1);
    }
    public Date getDate(int a0) throws SQLException {
        return rs().getDate(a0);
    }
    public double getDouble(String a0) throws SQLException {
        return rs().getDouble(a0);
    }
    public double getDouble(int a0) throws SQLException {
        return rs().getDouble(a0);
    }
    /**
     * Fetch hints go to the adapter; since all rows are read during initialize, this class does
     * not use them itself.
     */
    public int getFetchDirection() throws SQLException {
        return rs().getFetchDirection();
    }
    public int getFetchSize() throws SQLException {
        return rs().getFetchSize();
    }
    public float getFloat(String a0) throws SQLException {
        return rs().getFloat(a0);
    }
    public float getFloat(int a0) throws SQLException {
        return rs().getFloat(a0);
    }
    public int getHoldability() throws SQLException {
        return rs().getHoldability();
    }
    public int getInt(String a0) throws SQLException {
        return rs().getInt(a0);
    }
    public int getInt(int a0) throws SQLException {
        return rs().getInt(a0);
    }
    public long getLong(String a0) throws SQLException {
        return rs().getLong(a0);
    }
    public long getLong(int a0) throws SQLException {
        return rs().getLong(a0);
    }
    /**
     * The N-prefixed getters for national character data are forwarded the same way as the plain
     * ones.
     */
    public Reader getNCharacterStream(String a0) throws SQLException {
        return rs().getNCharacterStream(a0);
    }
    public Reader getNCharacterStream(int a0) throws SQLException {
        return rs().getNCharacterStream(a0);
    }
    public NClob getNClob(String a0) throws SQLException {
        return rs().getNClob(a0);
    }
    public NClob getNClob(int a0) throws SQLException {
        return rs().getNClob(a0);
    }
    public String getNString(String a0) throws SQLException {
        return rs().getNString(a0);
    }
    public String getNString(int a0) throws SQLException {
        return rs().getNString(a0);
    }
    /**
     * The Class and Map overloads of getObject pass their conversion target or type map through
     * unchanged.
     */
    public <T> T getObject(String a0, Class<T> a1) throws SQLException {
        return rs().getObject(a0, a1);
    }
    public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException {
        return rs().getObject(a0, a1);
    }
    public Object getObject(String a0) throws SQLException {
        return rs().getObject(a0);
    }
    public <T> T getObject(int a0, Class<T> a1) throws SQLException {
        return rs().getObject(a0, a1);
    }
    public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException {
        return rs().getObject(a0, a1);
    }
    public Object getObject(int a0) throws SQLException {
        return rs().getObject(a0);
    }
    public Ref getRef(String a0) throws SQLException {
        return rs().getRef(a0);
    }
    public Ref getRef(int a0) throws SQLException {
        return rs().getRef(a0);
    }
    /**
     * The row number comes from the adapter's cursor over the pool.
     */
    public int getRow() throws SQLException {
        return rs().getRow();
    }
    public RowId getRowId(String a0) throws SQLException {
        return rs().getRowId(a0);
    }
    public RowId getRowId(int a0) throws SQLException {
        return rs().getRowId(a0);
    }
    public SQLXML getSQLXML(String a0) throws SQLException {
        return rs().getSQLXML(a0);
    }
    public SQLXML getSQLXML(int a0) throws SQLException {
        return rs().getSQLXML(a0);
    }
    public short getShort(String a0) throws SQLException {
        return rs().getShort(a0);
    }
    public short getShort(int a0) throws SQLException {
        return rs().getShort(a0);
    }
    /**
     * No Statement is involved in building this result set here, so whatever getStatement returns
     * comes only from the adapter.
     */
    public Statement getStatement() throws SQLException {
        return rs().getStatement();
    }
    public String getString(String a0) throws SQLException {
        return rs().getString(a0);
    }
    public String getString(int a0) throws SQLException {
        return rs().getString(a0);
    }
    public Time getTime(String a0, Calendar a1) throws SQLException {
        return rs().getTime(a0, a1);
    }
    public Time getTime(String a0) throws SQLException {
        return rs().getTime(a0);
    }
    public Time getTime(int a0, Calendar a1) throws SQLException {
        return rs().getTime(a0, a1);
    }
    public Time getTime(int a0) throws SQLException {
        return rs().getTime(a0);
    }
    public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException {
        return rs().getTimestamp(a0, a1);
    }
    public Timestamp getTimestamp(String a0) throws SQLException {
        return rs().getTimestamp(a0);
    }
    public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException {
        return rs().getTimestamp(a0, a1);
    }
    public Timestamp getTimestamp(int a0) throws SQLException {
        return rs().getTimestamp(a0);
    }
    public int getType() throws SQLException {
        return rs().getType();
    }
    public URL getURL(String a0) throws SQLException {
        return rs().getURL(a0);
    }
    public URL getURL(int a0) throws SQLException {
        return rs().getURL(a0);
    }
    public InputStream getUnicodeStream(String a0) throws SQLException {
        return rs().getUnicodeStream(a0);
    }
    public InputStream getUnicodeStream(int a0) throws SQLException {
        return rs().getUnicodeStream(a0);
    }
    /**
     * These are only the adapter's warnings; a failure while reading the file in initialize is
     * thrown, never recorded here.
     */
    public SQLWarning getWarnings() throws SQLException {
        return rs().getWarnings();
    }
    public void insertRow() throws SQLException {
        rs().insertRow();
    }
    public boolean isAfterLast() throws SQLException {
        return rs().isAfterLast();
    }
    public boolean isBeforeFirst() throws SQLException {
        return rs().isBeforeFirst();
    }
    /**
     * Before initialize this throws, like every other call, instead of answering true or false.
     */
    public boolean isClosed() throws SQLException {
        return rs().isClosed();
    }
    public boolean isFirst() throws SQLException {
        return rs().isFirst();
    }
    public boolean isLast() throws SQLException {
        return rs().isLast();
    }
    /**
     * Put to the adapter, so the answer concerns the adapter's types, not this wrapper's class.
     */
    public boolean isWrapperFor(Class<?> a0) throws SQLException {
        return rs().isWrapperFor(a0);
    }
    public boolean last() throws SQLException {
        return rs().last();
    }
    public void moveToCurrentRow() throws SQLException {
        rs().moveToCurrentRow();
    }
    /**
     * moveToInsertRow, insertRow and moveToCurrentRow make up the usual JDBC insert sequence, and
     * each is forwarded alone.
     */
    public void moveToInsertRow() throws SQLException {
        rs().moveToInsertRow();
    }
    /**
     * As in JDBC, the first next moves onto the first row read from the file and returns false
     * once the rows run out.
     */
    public boolean next() throws SQLException {
        return rs().next();
    }
    public boolean previous() throws SQLException {
        return rs().previous();
    }
    public void refreshRow() throws SQLException {
        rs().refreshRow();
    }
    public boolean relative(int a0) throws SQLException {
        return rs().relative(a0);
    }
    /**
     * These row-state queries report what the adapter tracks for edits made through it.
     */
    public boolean rowDeleted() throws SQLException {
        return rs().rowDeleted();
    }
    public boolean rowInserted() throws SQLException {
        return rs().rowInserted();
    }
    public boolean rowUpdated() throws SQLException {
        return rs().rowUpdated();
    }
    public void setFetchDirection(int a0) throws SQLException {
        rs().setFetchDirection(a0);
    }
    public void setFetchSize(int a0) throws SQLException {
        rs().setFetchSize(a0);
    }
    /**
     * Like isWrapperFor, this asks the adapter, so unwrapping to this wrapper's own class depends
     * on the adapter, not on this object.
     */
    public <T> T unwrap(Class<T> a0) throws SQLException {
        return rs().unwrap(a0);
    }
    /**
     * As in JDBC, update calls change only the adapter's current or insert row until updateRow or
     * insertRow follows.
     */
    public void updateArray(String a0, Array a1) throws SQLException {
        rs().updateArray(a0, a1);
    }
    public void updateArray(int a0, Array a1) throws SQLException {
        rs().updateArray(a0, a1);
    }
    /**
     * The int, long and no-length overloads stay separate because ResultSet declares them
     * separately, and each passes its length, if any, as given.
     */
    public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException {
        rs().updateAsciiStream(a0, a1, a2);
    }
    public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException {
        rs().updateAsciiStream(a0, a1, a2);
    }
    public void updateAsciiStream(String a0, InputStream a1) throws SQLException {
        rs().updateAsciiStream(a0, a1);
    }
    public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException {
        rs().updateAsciiStream(a0, a1, a2);
    }
    public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException {
        rs().updateAsciiStream(a0, a1, a2);
    }
    public void updateAsciiStream(int a0, InputStream a1) throws SQLException {
        rs().updateAsciiStream(a0, a1);
    }
    public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException {
        rs().updateBigDecimal(a0, a1);
    }
    public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException {
        rs().updateBigDecimal(a0, a1);
    }
    public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException {
        rs().updateBinaryStream(a0, a1, a2);
    }
    public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException {
        rs().updateBinaryStream(a0, a1, a2);
    }
    public void updateBinaryStream(String a0, InputStream a1) throws SQLException {
        rs().updateBinaryStream(a0, a1);
    }
    public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException {
        rs().updateBinaryStream(a0, a1, a2);
    }
    public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException {
        rs().updateBinaryStream(a0, a1, a2);
    }
    public void updateBinaryStream(int a0, InputStream a1) throws SQLException {
        rs().updateBinaryStream(a0, a1);
    }
    /**
     * Blob and Clob updates take either an object or a stream, with or without a length, and each
     * reaches the adapter's matching overload.
     */
    public void updateBlob(String a0, InputStream a1, long a2) throws SQLException {
        rs().updateBlob(a0, a1, a2);
    }
    public void updateBlob(String a0, InputStream a1) throws SQLException {
        rs().updateBlob(a0, a1);
    }
    public void updateBlob(String a0, Blob a1) throws SQLException {
        rs().updateBlob(a0, a1);
    }
    public void updateBlob(int a0, InputStream a1, long a2) throws SQLException {
        rs().updateBlob(a0, a1, a2);
    }
    public void updateBlob(int a0, InputStream a1) throws SQLException {
        rs().updateBlob(a0, a1);
    }
    public void updateBlob(int a0, Blob a1) throws SQLException {
        rs().updateBlob(a0, a1);
    }
    public void updateBoolean(String a0, boolean a1) throws SQLException {
        rs().updateBoolean(a0, a1);
    }
    public void updateBoolean(int a0, boolean a1) throws SQLException {
        rs().updateBoolean(a0, a1);
    }
    public void updateByte(String a0, byte a1) throws SQLException {
        rs().updateByte(a0, a1);
    }
    public void updateByte(int a0, byte a1) throws SQLException {
        rs().updateByte(a0, a1);
    }
    public void updateBytes(String a0, byte[] a1) throws SQLException {
        rs().updateBytes(a0, a1);
    }
    public void updateBytes(int a0, byte[] a1) throws SQLException {
        rs().updateBytes(a0, a1);
    }
    public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException {
        rs().updateCharacterStream(a0, a1, a2);
    }
    public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException {
        rs().updateCharacterStream(a0, a1, a2);
    }
    public void updateCharacterStream(String a0, Reader a1) throws SQLException {
        rs().updateCharacterStream(a0, a1);
    }
    public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException {
        rs().updateCharacterStream(a0, a1, a2);
    }
    public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException {
        rs().updateCharacterStream(a0, a1, a2);
    }
    public void updateCharacterStream(int a0, Reader a1) throws SQLException {
        rs().updateCharacterStream(a0, a1);
    }
    public void updateClob(String a0, Reader a1, long a2) throws SQLException {
        rs().updateClob(a0, a1, a2);
    }
    public void updateClob(String a0, Reader a1) throws SQLException {
        rs().updateClob(a0, a1);
    }
    public void updateClob(String a0, Clob a1) throws SQLException {
        rs().updateClob(a0, a1);
    }
    public void updateClob(int a0, Reader a1, long a2) throws SQLException {
        rs().updateClob(a0, a1, a2);
    }
    public void updateClob(int a0, Reader a1) throws SQLException {
        rs().updateClob(a0, a1);
    }
    public void updateClob(int a0, Clob a1) throws SQLException {
        rs().updateClob(a0, a1);
    }
    public void updateDate(String a0, Date a1) throws SQLException {
        rs().updateDate(a0, a1);
    }
    public void updateDate(int a0, Date a1) throws SQLException {
        rs().updateDate(a0, a1);
    }
    public void updateDouble(String a0, double a1) throws SQLException {
        rs().updateDouble(a0, a1);
    }
    public void updateDouble(int a0, double a1) throws SQLException {
        rs().updateDouble(a0, a1);
    }
    public void updateFloat(String a0, float a1) throws SQLException {
        rs().updateFloat(a0, a1);
    }
    public void updateFloat(int a0, float a1) throws SQLException {
        rs().updateFloat(a0, a1);
    }
    public void updateInt(String a0, int a1) throws SQLException {
        rs().updateInt(a0, a1);
    }
    public void updateInt(int a0, int a1) throws SQLException {
        rs().updateInt(a0, a1);
    }
    public void updateLong(String a0, long a1) throws SQLException {
        rs().updateLong(a0, a1);
    }
    public void updateLong(int a0, long a1) throws SQLException {
        rs().updateLong(a0, a1);
    }
    /**
     * The national-character stream and NClob updates follow the same overload pattern as the
     * plain character ones.
     */
    public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException {
        rs().updateNCharacterStream(a0, a1, a2);
    }
    public void updateNCharacterStream(String a0, Reader a1) throws SQLException {
        rs().updateNCharacterStream(a0, a1);
    }
    public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException {
        rs().updateNCharacterStream(a0, a1, a2);
    }
    public void updateNCharacterStream(int a0, Reader a1) throws SQLException {
        rs().updateNCharacterStream(a0, a1);
    }
    public void updateNClob(String a0, Reader a1, long a2) throws SQLException {
        rs().updateNClob(a0, a1, a2);
    }
    public void updateNClob(String a0, Reader a1) throws SQLException {
        rs().updateNClob(a0, a1);
    }
    public void updateNClob(String a0, NClob a1) throws SQLException {
        rs().updateNClob(a0, a1);
    }
    public void updateNClob(int a0, Reader a1, long a2) throws SQLException {
        rs().updateNClob(a0, a1, a2);
    }
    public void updateNClob(int a0, Reader a1) throws SQLException {
        rs().updateNClob(a0, a1);
    }
    public void updateNClob(int a0, NClob a1) throws SQLException {
        rs().updateNClob(a0, a1);
    }
    public void updateNString(String a0, String a1) throws SQLException {
        rs().updateNString(a0, a1);
    }
    public void updateNString(int a0, String a1) throws SQLException {
        rs().updateNString(a0, a1);
    }
    /**
     * Sets the column to SQL NULL in whichever row the adapter's cursor is on.
     */
    public void updateNull(String a0) throws SQLException {
        rs().updateNull(a0);
    }
    public void updateNull(int a0) throws SQLException {
        rs().updateNull(a0);
    }
    /**
     * The int third argument is the scale or length of this JDBC updateObject form.
     */
    public void updateObject(String a0, Object a1, int a2) throws SQLException {
        rs().updateObject(a0, a1, a2);
    }
    /**
     * These SQLType forms are default methods of ResultSet, so overriding them sends the call to
     * the adapter instead of running the interface's own default.
     */
    public void updateObject(String a0, Object a1, SQLType a2, int a3) throws SQLException {
        rs().updateObject(a0, a1, a2, a3);
    }
    public void updateObject(String a0, Object a1, SQLType a2) throws SQLException {
        rs().updateObject(a0, a1, a2);
    }
    public void updateObject(String a0, Object a1) throws SQLException {
        rs().updateObject(a0, a1);
    }
    public void updateObject(int a0, Object a1, int a2) throws SQLException {
        rs().updateObject(a0, a1, a2);
    }
    public void updateObject(int a0, Object a1, SQLType a2, int a3) throws SQLException {
        rs().updateObject(a0, a1, a2, a3);
    }
    public void updateObject(int a0, Object a1, SQLType a2) throws SQLException {
        rs().updateObject(a0, a1, a2);
    }
    public void updateObject(int a0, Object a1) throws SQLException {
        rs().updateObject(a0, a1);
    }
    public void updateRef(String a0, Ref a1) throws SQLException {
        rs().updateRef(a0, a1);
    }
    public void updateRef(int a0, Ref a1) throws SQLException {
        rs().updateRef(a0, a1);
    }
    /**
     * Applies the pending column updates to the current row inside the adapter.
     */
    public void updateRow() throws SQLException {
        rs().updateRow();
    }
    public void updateRowId(String a0, RowId a1) throws SQLException {
        rs().updateRowId(a0, a1);
    }
    public void updateRowId(int a0, RowId a1) throws SQLException {
        rs().updateRowId(a0, a1);
    }
    public void updateSQLXML(String a0, SQLXML a1) throws SQLException {
        rs().updateSQLXML(a0, a1);
    }
    public void updateSQLXML(int a0, SQLXML a1) throws SQLException {
        rs().updateSQLXML(a0, a1);
    }
    public void updateShort(String a0, short a1) throws SQLException {
        rs().updateShort(a0, a1);
    }
    public void updateShort(int a0, short a1) throws SQLException {
        rs().updateShort(a0, a1);
    }
    public void updateString(String a0, String a1) throws SQLException {
        rs().updateString(a0, a1);
    }
    public void updateString(int a0, String a1) throws SQLException {
        rs().updateString(a0, a1);
    }
    public void updateTime(String a0, Time a1) throws SQLException {
        rs().updateTime(a0, a1);
    }
    public void updateTime(int a0, Time a1) throws SQLException {
        rs().updateTime(a0, a1);
    }
    public void updateTimestamp(String a0, Timestamp a1) throws SQLException {
        rs().updateTimestamp(a0, a1);
    }
    public void updateTimestamp(int a0, Timestamp a1) throws SQLException {
        rs().updateTimestamp(a0, a1);
    }
    /**
     * Refers to the last getter forwarded through this wrapper, because every getter reaches the
     * same adapter.
     */
    public boolean wasNull() throws SQLException {
        return rs().wasNull();
    }
}
