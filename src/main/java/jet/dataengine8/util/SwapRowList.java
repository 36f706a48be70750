/*
 * Rows below the inMemory limit go into an ArrayList. Every later row is serialized into a data
 * cache created on the first such row. Each swapped row is recorded as two ints in a SwapIntList:
 * its address, then its byte length. All public methods synchronize on the list. clear closes both
 * and resets them, so a later swap starts a new cache.
 */
package jet.dataengine8.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DataCacheInfo;
import jet.dataengine8.util.dataswap.DataCacheManagerImpl;
import jet.dataengine8.util.dataswap.IDataCache;

/**
 * The rows of a buffer: the first records per page times max pages of them stay in memory, the
 * others are written (serialized) to a data cache, which swaps its pages to disk (zipped when
 * asked); a SwapIntList in the same cache keeps where each swapped row is and its length. With
 * no records per page or max pages every row stays in memory.
 */
public class SwapRowList extends AbstractList {

	/**
	 * Holds rows 0 to inMemory - 1 in order; swapped rows always come after them.
	 */
	private final List memory = new ArrayList();

	private final long inMemory;

	private final boolean zip;

	private IDataCache cache;

	private SwapIntList swapped;

	public SwapRowList(long recordsPerPage, long maxPages, boolean zip) {
		// Falls back to Long.MAX_VALUE when either setting is zero or negative, so every row stays
		// in memory. For example, 100 per page and 5 pages keep 500 rows.
		inMemory = recordsPerPage > 0 && maxPages > 0 ? recordsPerPage * maxPages : Long.MAX_VALUE;
		this.zip = zip;
	}

	public synchronized boolean add(Object row) {
		if (memory.size() < inMemory)
			return memory.add(row);
		if (cache == null) {
			// the smallest memory cache: the memory the rows may take is kept by the rows above
			cache = DataCacheManagerImpl.getInstance().getDataCache(0, zip, false);
			swapped = new SwapIntList(cache);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(row);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Two ints per row, the address at the even position and the length at the odd one; size
		// and get depend on this pairing.
		swapped.add(cache.putBytes(bytes.toByteArray()));
		swapped.add(bytes.size());
		return true;
	}

	public synchronized Object get(int index) {
		if (index < memory.size())
			return memory.get(index);
		// The pair's position is the row's rank among swapped rows times two. For example, with
		// 500 rows in memory, index 502 reads entries 4 and 5.
		int i = (index - memory.size()) * 2;
		// A negative index gets this far only when memory is empty, and is rejected here along
		// with indexes past the end.
		if (index < 0 || swapped == null || i >= swapped.size())
			throw new IndexOutOfBoundsException(String.valueOf(index));
		byte[] b = new byte[swapped.get(i + 1)];
		cache.getBytes(swapped.get(i), 0, b);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))) {
			// Each call deserializes a new object, so changes made to it are not kept in the list.
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized int size() {
		// Each swapped row takes two entries, hence the halving.
		return memory.size() + (swapped == null ? 0 : swapped.size() / 2);
	}

	/** Drops every row and the swap cache with its files. */
	public synchronized void clear() {
		memory.clear();
		if (cache != null) {
			// swapped was built on cache, so it is closed first.
			swapped.close();
			try {
				cache.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// With both null, the next row past the memory limit makes a fresh cache.
		cache = null;
		swapped = null;
	}

	/** The memory the swap cache uses; none while no row is swapped. */
	public synchronized DataCacheInfo getDataCacheInfo() {
		return cache == null ? new DataCacheInfo() : cache.getDataCacheInfo();
	}
}
