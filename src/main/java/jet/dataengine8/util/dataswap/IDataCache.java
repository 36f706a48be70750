/*
 * Values are stored through put methods that return an address (int for plain values, long for
 * blobs and clobs) and read back through get methods given that address. SwapRowList, for one,
 * stores a serialized row with putBytes, keeps the returned int and the byte length, and later
 * passes the address to getBytes with an array of that length.
 */
package jet.dataengine8.util.dataswap;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;

/**
 * A store of variable-length records, blobs and clobs that swaps to temporary files when it
 * outgrows memory, with named sorted indexes over its records. put methods give back the
 * record's address, get methods read it again.
 */
public interface IDataCache {

    /**
     * The int it returns is the address that isDBNull is given.
     */
    int putDBNull();

    boolean isDBNull(int offset);

    long putBlob(Blob blob) throws DSException;

    long putClob(Clob clob) throws DSException;

    Blob getBlob(long position) throws DSException;

    Clob getClob(long position) throws DSException;

    int putBytes(byte[] b, int offset, int length);

    int putBytes(byte[] b);

    int getBytes(int index, int destPos, byte[] dest, int offset, int length);

    int getBytes(int index, int destPos, byte[] dest);

    void close() throws java.io.IOException;

    int putByte(byte b);

    int putShort(short s);

    int putInt(int i);

    int putLong(long l);

    int putFloat(float f);

    int putDouble(double d);

    int putChar(char c);

    int putBoolean(boolean b);

    byte getByte(int index);

    short getShort(int index);

    int getInt(int index);

    long getLong(int index);

    float getFloat(int index);

    double getDouble(int index);

    char getChar(int index);

    boolean getBoolean(int index);

    int putString(String s);

    String getString(int index);

    int putBigInteger(BigInteger bigInteger);

    BigInteger getBigInteger(int index);

    int putBigDecimal(BigDecimal bigDecimal);

    BigDecimal getBigDecimal(int index);

    int putDate(Date date);

    Date getDate(int index);

    Object getValue(int index);

    long size();

    int getType(int index);

    boolean isUsedTheIndexName(String name);

    /**
     * The name given here is the one getIndex, dropIndex and isUsedTheIndexName take later; the
     * comparator orders the keys the maker gives for the listed columns.
     */
    IDataCacheIndex buildIndex(int[] indexColumns, IIndexKeyMaker maker, Comparator comparator, String name);

    IDataCacheIndex getIndex(String name);

    boolean dropIndex(String name);

    /**
     * Reports the outcome as a boolean instead of throwing, so callers need to check it.
     */
    boolean updateBytes(int ptr, byte[] data, int offset, int length);

    boolean isFastPass();

    DataCacheInfo getDataCacheInfo();

    void active();

    void hibernate();
}
