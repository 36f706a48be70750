/*
 * Holds byte-valued database columns as a byte array and supplies the DbValue hooks. Format and
 * parse use hex text, comparison uses an unsigned byte order, and hashing uses the content. get
 * and getObject return the stored array itself, not a copy, so changes made through it change this
 * value.
 */
package jet.connect;

import java.sql.Types;

import org.apache.commons.codec.binary.Hex;

/**
 * Bytes (SQL BINARY, VARBINARY, LONGVARBINARY, BLOB). Its text form is hexadecimal; bytes compare
 * one by one as unsigned, a shorter prefix first.
 */
public class DbBinary extends DbValue {
    public byte[] value;

    public DbBinary() {
        this(new DbColDesc(null, Types.BINARY, 0, 0, 2));
    }

    public DbBinary(DbColDesc desc) {
        super(desc);
    }

    public byte[] get() {
        return bNull ? null : value;
    }

    /** Null bytes set NULL. */
    public void set(byte[] v) {
        value = v;
        bNull = v == null;
    }

    protected void copyFrom(DbValue other) {
        value = ((DbBinary) other).value;
    }

    protected void parse(String text) {
        try {
            // Example: "0aFF" gives {0x0a, 0xff}. Odd-length or non-hex text is rethrown as
            // IllegalArgumentException carrying the text.
            value = Hex.decodeHex(text.trim().toCharArray());
        } catch (org.apache.commons.codec.DecoderException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    protected String format() {
        // Hex.encodeHex writes lowercase digits, so text parsed from "0AFF" formats back as
        // "0aff".
        return new String(Hex.encodeHex(value));
    }

    protected int compareSame(DbValue other) {
        byte[] b = ((DbBinary) other).value;
        int n = Math.min(value.length, b.length);
        for (int i = 0; i < n; i++) {
            // Masking with 0xff compares bytes as unsigned: {0xff} against {0x02} gives 253, where
            // signed bytes would give -3.
            int d = (value[i] & 0xff) - (b[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        // When the arrays are equal up to the shorter length, the shorter one sorts first: {1}
        // against {1, 2} gives -1.
        return value.length - b.length;
    }

    public Object getObject() {
        return bNull ? null : value;
    }

    public int hashCode() {
        // Content hash, so arrays with equal bytes hash alike; NULL hashes to 0.
        return bNull ? 0 : java.util.Arrays.hashCode(value);
    }
}
