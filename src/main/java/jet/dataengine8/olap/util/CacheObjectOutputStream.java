/*
 * Writes primitives and serialized objects into an in-memory buffer in the big-endian
 * DataOutputStream form, then frames the whole buffer as one cache record. One writer is reused:
 * refresh, write the fields, then writeToDataCache. Without refresh the next record would also
 * carry the previous one's bytes. Failures become DSException 6021.
 */
package jet.dataengine8.olap.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.dataswap.DataCache;

/**
 * Collects what an object writes of itself and stores it in a data cache as one record: its
 * length, then its bytes. refresh() empties it for the next object.
 */
public class CacheObjectOutputStream {
	private final ByteArrayOutputStream bytes;

	private final DataOutputStream out;

	public CacheObjectOutputStream(int size) {
		bytes = new ByteArrayOutputStream(size);
		out = new DataOutputStream(bytes);
	}

	public void refresh() {
		// Empties the buffer but keeps its capacity; the DataOutputStream stays wired to it.
		bytes.reset();
	}

	/** Stores what was written; returns the record's id in the cache. */
	public int writeToDataCache(DataCache dataCache) throws DSException {
		// Does not clear the buffer, so refresh must come before the next object. Example: 300
		// content bytes give the header 0, 0, 1, 44, followed by the 300 bytes.
		byte[] content = bytes.toByteArray();
		byte[] record = new byte[content.length + 4];
		int l = content.length;
		record[0] = (byte) (l >>> 24);
		record[1] = (byte) (l >>> 16);
		record[2] = (byte) (l >>> 8);
		record[3] = (byte) l;
		System.arraycopy(content, 0, record, 4, l);
		return dataCache.putBytes(record);
	}

	public void writeBoolean(boolean b) throws DSException {
		try {
			out.writeBoolean(b);
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public void writeByte(int b) throws DSException {
		try {
			out.writeByte(b);
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public void writeInt(int i) throws DSException {
		try {
			out.writeInt(i);
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public void writeLong(long l) throws DSException {
		try {
			out.writeLong(l);
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public void writeDouble(double d) throws DSException {
		try {
			out.writeDouble(d);
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	/** A serializable object, or null. */
	public void writeObject(Object o) throws DSException {
		try {
			if (o == null) {
				out.writeInt(-1);
				return;
			}
			// Each object gets its own ObjectOutputStream and is written as an int length, then
			// its bytes. The reader can then open a fresh ObjectInputStream per object.
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(b);
			oos.writeObject(o);
			// Closing flushes the object stream's buffered bytes before b.size() is taken.
			oos.close();
			out.writeInt(b.size());
			b.writeTo(out);
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}
}
