/*
 * Mirrors CacheObjectOutputStream. readFromDataCache loads one record by id into a reusable buffer
 * and opens a DataInputStream over it. After that the read methods must be called in the same
 * order, with the same types, that the writer used. Every IOException, including reading past the
 * record's end, becomes DSException 6021.
 */
package jet.dataengine8.olap.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.dataswap.DataCache;

/**
 * Reads back a record that a CacheObjectOutputStream stored in a data cache, in the order it was
 * written. One instance is reused: readFromDataCache replaces what it holds.
 */
public class CacheObjectInputStream {
	private byte[] buffer;

	private DataInputStream in;

	public CacheObjectInputStream(int size) {
		buffer = new byte[size];
	}

	public void readFromDataCache(DataCache dataCache, int dataId) throws DSException {
		byte[] head = new byte[4];
		dataCache.getBytes(dataId, 0, head);
		// Rebuilds the big-endian length written by writeToDataCache; for example, head bytes 0,
		// 0, 1, 44 give 300.
		int l = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
		// The buffer only grows, so it may be longer than the record; the stream below is bounded
		// to l bytes instead.
		if (buffer.length < l) {
			buffer = new byte[l];
		}
		// The content starts after the 4-byte length header.
		dataCache.getBytes(dataId, 4, buffer, 0, l);
		in = new DataInputStream(new ByteArrayInputStream(buffer, 0, l));
	}

	public boolean readBoolean() throws DSException {
		try {
			return in.readBoolean();
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public int readByte() throws DSException {
		try {
			// The byte comes back signed, from -128 to 127, which covers the kind codes Node
			// writes.
			return in.readByte();
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public int readInt() throws DSException {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public long readLong() throws DSException {
		try {
			return in.readLong();
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public double readDouble() throws DSException {
		try {
			return in.readDouble();
		} catch (IOException e) {
			throw new DSException(6021, e);
		}
	}

	public Object readObject() throws DSException {
		try {
			// Length -1 marks a null written by writeObject. Otherwise exactly that many bytes
			// hold one Java-serialized object with its own stream header, so a fresh
			// ObjectInputStream is opened for it.
			int l = in.readInt();
			if (l < 0) {
				return null;
			}
			byte[] b = new byte[l];
			in.readFully(b);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException e) {
			throw new DSException(6021, e);
		} catch (ClassNotFoundException e) {
			throw new DSException(6021, e);
		}
	}
}
