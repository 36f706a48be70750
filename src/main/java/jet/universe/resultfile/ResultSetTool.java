/*
 * Saves a JDBC result set to a binary stream and loads it back, in memory, as relation data or as
 * a result set. writeResultSet writes the column header, then one true flag and one tagged value
 * per column for each row, then a false flag. The read side parses the header with URecordModel
 * and decodes each value by its tag, so the tag numbers and the order of fields written must match
 * on both sides.
 */
package jet.universe.resultfile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.dataengine.api.DSException;
import jet.dataengine8.dbbuffer.MetaDataTool;

/**
 * Writes the columns and rows of a result set to a stream, and reads them back as relation
 * data or as a result set. The stream holds the columns (as URecordModel reads them), then each
 * row behind a true flag (false ends the rows), each value as a type tag and the value.
 */
public class ResultSetTool {

    /**
     * The wire tags; each value is written as one of these bytes followed by its data, and
     * readValue decodes them with the same numbers.
     */
    private static final byte NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, FLOAT = 5,
            SHORT = 6, BYTE = 7, BOOLEAN = 8, DECIMAL = 9, DATE = 10, TIME = 11, TIMESTAMP = 12,
            BYTES = 13;

    public static void writeResultSet(OutputStream out, ResultSet rs) throws IOException, SQLException {
        // A stream that is already a DataOutputStream is used as it is.
        DataOutputStream dout = out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);
        ResultSetMetaData md = rs.getMetaData();
        int count = md.getColumnCount();
        // The header holds the column count and then, for each column, its label, SQL type,
        // precision, scale and nullability.
        dout.writeInt(count);
        for (int i = 1; i <= count; i++) {
            dout.writeUTF(md.getColumnLabel(i));
            dout.writeInt(md.getColumnType(i));
            dout.writeInt(md.getPrecision(i));
            dout.writeInt(md.getScale(i));
            dout.writeInt(md.isNullable(i));
        }
        while (rs.next()) {
            dout.writeBoolean(true);
            for (int i = 1; i <= count; i++) {
                writeValue(dout, rs.getObject(i));
            }
        }
        dout.writeBoolean(false);
        // The stream is flushed but not closed, so the caller still owns it.
        dout.flush();
    }

    private static void writeValue(DataOutputStream out, Object v) throws IOException, SQLException {
        // LOBs are read in full from position 1, so they are stored as a String or a byte[] and
        // read back as those types.
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            v = c.getSubString(1, (int) c.length());
        } else if (v instanceof Blob) {
            Blob b = (Blob) v;
            v = b.getBytes(1, (int) b.length());
        }
        if (v == null) {
            out.writeByte(NULL);
        } else if (v instanceof String) {
            out.writeByte(STRING);
            writeLongString(out, (String) v);
        } else if (v instanceof Integer) {
            out.writeByte(INT);
            out.writeInt(((Integer) v).intValue());
        } else if (v instanceof Long) {
            out.writeByte(LONG);
            out.writeLong(((Long) v).longValue());
        } else if (v instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble(((Double) v).doubleValue());
        } else if (v instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat(((Float) v).floatValue());
        } else if (v instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort(((Short) v).shortValue());
        } else if (v instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte(((Byte) v).byteValue());
        } else if (v instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) v).booleanValue());
        } else if (v instanceof Number) {
            out.writeByte(DECIMAL);
            out.writeUTF(new BigDecimal(v.toString()).toString());
        } else if (v instanceof java.sql.Date) {
            out.writeByte(DATE);
            out.writeLong(((java.sql.Date) v).getTime());
        } else if (v instanceof java.sql.Time) {
            out.writeByte(TIME);
            out.writeLong(((java.sql.Time) v).getTime());
        } else if (v instanceof java.util.Date) {
            java.sql.Timestamp ts = v instanceof java.sql.Timestamp ? (java.sql.Timestamp) v
                    : new java.sql.Timestamp(((java.util.Date) v).getTime());
            out.writeByte(TIMESTAMP);
            out.writeLong(ts.getTime());
            out.writeInt(ts.getNanos());
        } else if (v instanceof byte[]) {
            out.writeByte(BYTES);
            out.writeInt(((byte[]) v).length);
            out.write((byte[]) v);
        } else {
            out.writeByte(STRING);
            writeLongString(out, v.toString());
        }
    }

    /** writeUTF takes at most 64K bytes, so a string goes as its length and its chars. */
    private static void writeLongString(DataOutputStream out, String s) throws IOException {
        // Each char takes two bytes, so "abc" is written as 4 + 6 = 10 bytes.
        out.writeInt(s.length());
        out.writeChars(s);
    }

    private static String readLongString(DataInputStream in) throws IOException {
        char[] chars = new char[in.readInt()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = in.readChar();
        }
        return new String(chars);
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
        case NULL:
            return null;
        case STRING:
            return readLongString(in);
        case INT:
            return Integer.valueOf(in.readInt());
        case LONG:
            return Long.valueOf(in.readLong());
        case DOUBLE:
            return Double.valueOf(in.readDouble());
        case FLOAT:
            return Float.valueOf(in.readFloat());
        case SHORT:
            return Short.valueOf(in.readShort());
        case BYTE:
            return Byte.valueOf(in.readByte());
        case BOOLEAN:
            return Boolean.valueOf(in.readBoolean());
        case DECIMAL:
            return new BigDecimal(in.readUTF());
        case DATE:
            return new java.sql.Date(in.readLong());
        case TIME:
            return new java.sql.Time(in.readLong());
        case TIMESTAMP:
            java.sql.Timestamp ts = new java.sql.Timestamp(in.readLong());
            ts.setNanos(in.readInt());
            return ts;
        case BYTES:
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return bytes;
        default:
            // An unknown tag stops the read, because the length of the value after it cannot be
            // known.
            throw new IOException("Unknown value tag " + tag + " in result file");
        }
    }

    /**
     * Reads what writeResultSet wrote into relation data kept in memory. Row element n is
     * column n.
     */
    public static IRelationData loadIRelationData(InputStream is) throws IOException, DSException {
        DataInputStream in = is instanceof DataInputStream ? (DataInputStream) is : new DataInputStream(is);
        // The pool's metadata is built from the column descriptors in the header.
        RelationPool pool = new RelationPool("ResultFile",
                MetaDataTool.ColDesc2RelationMetaData(URecordModel.read(in).getColDescs()));
        readRows(in, pool);
        return pool;
    }

    /** Appends the rows that stand next in the stream to the pool, and completes it. */
    static void readRows(DataInputStream in, RelationPool pool) throws IOException, DSException {
        int count = pool.getMetaData().getColumnCount();
        while (in.readBoolean()) {
            // Index 0 stays null because columns are numbered from 1.
            Object[] row = new Object[count + 1];
            for (int i = 1; i <= count; i++) {
                row[i] = readValue(in);
            }
            pool.append(row);
        }
        // The pool is completed only after the false flag is read; a stream that ends before that
        // flag throws an IOException instead.
        pool.appendFinished();
    }

    /** Reads what writeResultSet wrote as a result set. */
    public ResultSet loadResultSet(DataInputStream in) throws IOException {
        try {
            return new ResultSetAdapterRelationData(loadIRelationData(in));
        } catch (DSException e) {
            // A DSException is wrapped in an IOException that keeps it as the cause.
            throw new IOException(e.getMessage(), e);
        }
    }
}
