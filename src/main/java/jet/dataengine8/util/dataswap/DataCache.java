/*
 * Stores variable-length byte records and LOBs and keeps named indexes over the cache. putBytes,
 * getBytes and updateBytes pass records to a VariableLengthDC and identify them by the int that
 * put returns. Blobs and Clobs go to LOB cache files that are opened only when the first LOB is
 * stored. The long position returned for a LOB is what getBlob and getClob seek to. Index data
 * lives in a list keyed by unique name. hibernate and active act only on the variable-length
 * store. The typed put/get methods, size, getType and getValue all throw
 * UnsupportedOperationException.
 */
package jet.dataengine8.util.dataswap;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.util.DSLog;

/**
 * DataCache providing basic buffering function.
 *
 */
public class DataCache implements IDataCache {
    private DSLog log = DSLog.getDSLog(getClass().getName());
    private CacheAttributes attributes = null;
    private VariableLengthDC variableLengthCache = null;
    /**
     * Holds DataCacheIndexData entries; buildIndex keeps their names unique, and lookups compare
     * names with equals.
     */
    public List list; // index list
    private LobCacheFiles lobFiles;
    
    /**
     * The same charset encodes text in putClob and decodes it in getClob, so a Clob comes back
     * with the text it was stored with.
     */
    private String encoding = "UTF-8";

    /**
     * The variable-length store is created at once, but the LOB files wait until first use.
     */
    public DataCache(CacheAttributes cacheAttributes) {
        this.attributes = cacheAttributes;
        this.variableLengthCache = new VariableLengthDC(attributes);
        this.list = new ArrayList();
        logAttributes();
    }

    /**
     * Sends page size, address and data page counts, and both temp paths to the debug log as one
     * message, bracketed by indent and deIndent.
     */
    private void logAttributes() {
        StringBuffer message = new StringBuffer();
        message.append("Cache page size:").append(attributes.getDataPageSize()).append("k\n");
        message.append("Cache address use memory page:").append(attributes.getTalMemoryPageNum()).append("\n");
        message.append("Cache data use memory page:").append(attributes.getDataMemoryPageNum()).append("\n");
        message.append("Cache temp file path1:").append(attributes.getTemFileDiskPath1()).append("\n");
        message.append("Cache temp file path2:").append(attributes.getTemFileDiskPath2()).append("\n");
        log.indent("DataCacheAttribute");
        log.externalDebug(6206, new Object[] { message.toString() });
        log.deIndent("DataCacheAttribute");
    }

    public int putDBNull() {
        throw new UnsupportedOperationException();
    }

    public boolean isDBNull(int offset) {
        throw new UnsupportedOperationException();
    }


    /**
     * Requests the Blob's bytes from position 1 for its full length and appends them; the returned
     * position is the key for getBlob.
     */
    public long putBlob(Blob blob) throws DSException {
        // The LOB files are opened only now, so a cache that never stores a LOB creates none.
        if(lobFiles == null)
            openLobCacheFiles();
        try {
			return lobFiles.sequenceWrite(blob.getBytes(1, (int)blob.length()));
		} catch (IOException e) {
			throw new DSException(6015, e);
		}
    }

	/**
	 * An IOException from creating the LOB files is rethrown as DSException 6050.
	 */
	private void openLobCacheFiles() throws DSException {
		try {
			this.lobFiles = new LobCacheFiles(attributes);
		} catch (IOException e) {
			throw new DSException(6050, e);
		}
	}

    /**
     * The Clob text is turned into bytes with the encoding field, and those bytes are appended the
     * same way a Blob's are.
     */
    public long putClob(Clob clob) throws DSException {
        if(lobFiles == null)
            openLobCacheFiles();
        byte[] bytes = null;
        try {
			bytes = clob.getSubString(1, (int)clob.length()).getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			log.warn(6021, e);
		}
        // 上面异常不太可能发生。如果发生异常返回的也为null。
        try {
			return lobFiles.sequenceWrite(bytes);
		} catch (IOException e) {
			throw new DSException(6016, e);
		}
    }

    /**
     * The position must come from putBlob, and some put of a LOB must have run first, because
     * lobFiles is created only there.
     */
    public Blob getBlob(long position) throws DSException {
        lobFiles.seek(position);
        byte[] bytes = null;
        try {
			bytes = lobFiles.RandomRead();
		} catch (IOException e) {
			throw new DSException(6020, e);
		}
        return new MirevoBlobBaseBytes(bytes);
    }

    /**
     * Reads the stored bytes at the position from putClob and decodes them with the same encoding
     * field that putClob used.
     */
    public Clob getClob(long position) throws DSException {
        lobFiles.seek(position);
        lobFiles.seek(position);
        byte[] bytes = null;
        try {
        	bytes = lobFiles.RandomRead();
        } catch (IOException e) {
        	throw new DSException(6022, e);
        }
        String s = null;
        try {
			s = new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			log.warn(6021, e);
		}
        return new MirevoClobBaseString(s);
    }

    /**
     * The int returned is the handle that getBytes and updateBytes later take.
     */
    public int putBytes(byte[] b, int offset, int length) {
        return variableLengthCache.put(b, offset, length);
    }

    public int putBytes(byte[] b) {
        return putBytes(b, 0, b.length);
    }

    /**
     * Indexes of zero or below are rejected here, before they reach the variable-length store.
     */
    public int getBytes(int index, int destPos, byte[] dest, int offset, int length) {
        if (index <= 0)
            throw new IllegalStateException("Illegal index: " + index);
        return variableLengthCache.get(index, destPos, dest, offset, length);
    }

    /**
     * Uses the whole dest array, from 0 to dest.length, as the target range.
     */
    public int getBytes(int index, int destPos, byte[] dest) {
        return getBytes(index, destPos, dest, 0, dest.length);
    }

    /**
     * The variable-length store is always closed, and the LOB files only if they were opened. Both
     * fields are then nulled, so any later call on this cache fails.
     */
    public void close() {
        variableLengthCache.close();
        variableLengthCache = null;
        if(lobFiles != null)
            lobFiles.close();
        lobFiles = null;
    }

    /**
     * Single typed values are not stored by this cache; only byte records and LOBs are.
     */
    public int putByte(byte b) {
        throw new UnsupportedOperationException();
    }

    public int putShort(short s) {
        throw new UnsupportedOperationException();
    }

    public int putInt(int i) {
        throw new UnsupportedOperationException();
    }

    public int putLong(long l) {
        throw new UnsupportedOperationException();
    }

    public int putFloat(float f) {
        throw new UnsupportedOperationException();
    }

    public int putDouble(double d) {
        throw new UnsupportedOperationException();
    }

    public int putChar(char c) {
        throw new UnsupportedOperationException();
    }

    public int putBoolean(boolean b) {
        throw new UnsupportedOperationException();
    }

    public byte getByte(int index) {
        throw new UnsupportedOperationException();
    }

    public short getShort(int index) {
        throw new UnsupportedOperationException();
    }

    public int getInt(int index) {
        throw new UnsupportedOperationException();
    }

    public long getLong(int index) {
        throw new UnsupportedOperationException();
    }

    public float getFloat(int index) {
        throw new UnsupportedOperationException();
    }

    public double getDouble(int index) {
        throw new UnsupportedOperationException();
    }

    public char getChar(int index) {
        throw new UnsupportedOperationException();
    }

    public boolean getBoolean(int index) {
        throw new UnsupportedOperationException();
    }

    public int putString(String s) {
        throw new UnsupportedOperationException();
    }

    public String getString(int index) {
        throw new UnsupportedOperationException();
    }

    public int putBigInteger(BigInteger bigInteger) {
        throw new UnsupportedOperationException();
    }

    public BigInteger getBigInteger(int index) {
        throw new UnsupportedOperationException();
    }

    public int putBigDecimal(BigDecimal bigDecimal) {
        throw new UnsupportedOperationException();
    }

    public BigDecimal getBigDecimal(int index) {
        throw new UnsupportedOperationException();
    }

    public int putDate(Date date) {
        throw new UnsupportedOperationException();
    }

    public Date getDate(int index) {
        throw new UnsupportedOperationException();
    }

    public Object getValue(int index) {
        throw new UnsupportedOperationException();
    }

    public long size() {
        throw new UnsupportedOperationException();
    }

    public int getType(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * 判断指定的名字是不是已经有某个索引在使用。
     * 
     * @param name  要判断名字的索引
     */
    public boolean isUsedTheIndexName(String name) {
        for (int i = 0; i < list.size(); i++) {
            if(((DataCacheIndexData)list.get(i)).getName().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Rejects a name already in use, registers new index data, and returns a new DataCacheIndex
     * around it.
     */
    public IDataCacheIndex buildIndex(int[] indexColumns, IIndexKeyMaker maker, Comparator comparator, String name) {
        if (isUsedTheIndexName(name))
            throw new IllegalArgumentException("The specified index name " + name + " has been used.");

        DataCacheIndexData d = new DataCacheIndexData(indexColumns, maker, comparator, name);
        list.add(d);
        return new DataCacheIndex(d);
    }

    /**
     * Each call wraps the shared index data in a new DataCacheIndex; it returns null when no index
     * has that name.
     */
    public IDataCacheIndex getIndex(String name) {
        for (int i = 0; i < list.size(); i++) {
            if(((DataCacheIndexData)list.get(i)).getName().equals(name))
                return new DataCacheIndex( (DataCacheIndexData) list.get(i));
        }
        return null;
    }

    public boolean dropIndex(String name) {
        for (int i = 0; i < list.size(); i++) {
            if(((DataCacheIndexData)list.get(i)).getName().equals(name)) {
                ((DataCacheIndexData)list.get(i)).close();
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same positive-index rule as getBytes and returns the store's result unchanged.
     */
    public boolean updateBytes(int ptr, byte[] data, int offset, int length) {
        if (ptr <= 0)
            throw new IllegalStateException("Illegal index: " + ptr);
        return variableLengthCache.update(ptr, data, offset, length);
    }

    public boolean isFastPass() {
        return attributes.isFastPass();
    }


    /**
     * The figures come from the variable-length store alone, so stored LOBs are not counted.
     */
    public DataCacheInfo getDataCacheInfo() {
        return variableLengthCache.getDataCacheInfo();
    }


    /**
     * Only the variable-length store is reloaded; the LOB files and the index list are left
     * untouched.
     */
    public void active() {
        variableLengthCache.active();
    }

    public void hibernate() {
        variableLengthCache.hibernate();
    }

}
