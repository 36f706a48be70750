/*
 * Looks up and iterates a sorted index whose entries sit in a VariableLengthDC at 1-based
 * positions, each entry holding an id count, that many row ids, then the key bytes. getRefSet
 * binary-searches the entries by decoding each probed key with the key maker and comparing it with
 * the comparator, while hasNext and next walk the entries in ascending or descending key order.
 * The lookup and the iteration share cursor, so a lookup moves the iteration position.
 */
package jet.dataengine8.util.dataswap;

import java.util.Comparator;

public class DataCacheIndex implements IDataCacheIndex {
	private boolean ascending = true;
	private byte[] compare = new byte[100];
	private int cursor = 1; // IDataCache first result index is 1
	private int high;
	private int count;
	private String name = null;
	private VariableLengthDC data = null;
	private Comparator comparator = null;
	private IIndexKeyMaker	keyMaker = null;

	DataCacheIndex(DataCacheIndexData idxData) {
		this.name = idxData.getName();
		this.data = idxData.getDataStore();
		// count is fixed here from the store size, so the search range and the iteration end never
		// change afterwards.
		this.count = data.size();

		this.comparator = idxData.getComparator();
		keyMaker = idxData.getKeyMaker();
	}

	/**
	 * return the index name
	 * 
	 * @see jet.dataengine8.util.dataswap.IDataCacheIndex#getName()
	 */
	public String getName() {
		return name;
	}

	/*
	 * Binary search over the sorted index entries; returns the row ids stored
	 * for the given key, or null if the key is not present.
	 */
	public int[] getRefSet(Object key) {
	    
		cursor = 1;
		high = count;

		if (high < 1) {
			return null;
		}

		while (cursor <= high) {
			int pos = (cursor + high) >> 1;
			if (pos == 0) {
				pos = 1; // IDataCache first result index is 1
			}
			// A full buffer is taken to mean the entry may be longer, so the buffer is doubled and
			// the rest is read from offset len until a read falls short.
			int len = data.get(pos, 0, compare);
			while (len == compare.length) {
				byte[] newData = new byte[DataCacheIndexData.doubleSize(compare.length)];
				for (int i = 0; i < len; i++) {
					newData[i] = compare[i];
				}
				len = compare.length + data.get(pos, len, newData, len, newData.length - len);
				compare = newData;
			}
		    
			// The key starts after the count and the ids: an entry with 3 ids has its key at byte
			// 16.
			int keyLen = PoolTools.byteArray2Int(compare, 0) * 4 + 4;
			Object indexKey = keyMaker.convertByteArrayToIndexKey(compare, keyLen, len - keyLen);
			int compareResult = comparator.compare(indexKey, key);

			if (compareResult < 0) {
				cursor = pos + 1;
			} else if (compareResult > 0) {
				high = pos - 1;
			} else {
				return PoolTools.byteArray2Int(compare, 4, keyLen - 4);
			}
		}
		return null;
	}

	int[] readRefSet(int index) {
		int len = data.get(index, 0, compare);
		while (len == compare.length) {
			byte[] newData = new byte[DataCacheIndexData.doubleSize(compare.length)];
			for (int i = 0; i < len; i++) {
				newData[i] = compare[i];
			}
			len = compare.length + data.get(index, len, newData, len, newData.length - len);
			compare = newData;
		}
		// Only the ids are returned; the leading count sets how many to read.
		int data_len = PoolTools.byteArray2Int(compare, 0);
		return PoolTools.byteArray2Int(compare, 4, data_len * 4);
	}

	public boolean hasNext() {
		if (count < 1) {
			return false;
		}

		if (cursor > count) {
			return false;
		} else {
			return true;
		}
	}

	public Object next() {
		if (ascending) {
			return readRefSet(cursor++);
		} else {
			int old = cursor++;
			// Maps the k-th call to entry count - k + 1: with 5 entries, cursor 1 reads entry 5
			// and cursor 5 reads entry 1.
			return readRefSet((count - (old - 1)));
		}
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
