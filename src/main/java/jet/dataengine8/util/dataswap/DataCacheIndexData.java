/*
 * Builds a sorted index over row positions: each row's key comes from the key maker, the ids of
 * rows with equal keys are grouped, and every distinct key is written once to a VariableLengthDC
 * as an id count, the ids and the key bytes. Rows are taken in chunks of chunkSize, and each
 * chunk's keys are sorted in a TreeMap and flushed as one run. With one run the store is already
 * the index; with several, mergeChunks runs a loser-tree merge over the runs into a new store and
 * closes the old one. Readers then use getDataStore, getComparator, getKeyMaker and getName.
 */
package jet.dataengine8.util.dataswap;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

class DataCacheIndexData {
	private String name = null;
	private IIndexKeyMaker	keyMaker = null;

	private VariableLengthDC dataStore = null;

	private CacheAttributes attributes = null;
	private byte[] buffer = new byte[100];
	private Object[] results;
	private int lastLength;

	private int entryCount = 0;

	private int chunkSize = 100000;
	private int chunkCount = 0;
	private int[] chunkEntryCounts;
	private int[] heap;
	private boolean inMemory;

	boolean first = true;

	private int[] chunkStarts;

	private TreeMap sortedResults;

	/**
	 * Sentinels: MAX_KEY marks an exhausted run and sorts after every key, while MIN_KEY seeds the
	 * loser tree and sorts before every key.
	 */
	final static Object MAX_KEY = new Object();
	final static Object MIN_KEY = new Object();

	private DataResult currentResult;

	private MyCompKey keyComparator;

	private Comparator comparator;

	private class MyCompKey implements Comparator {
		Comparator comparator = null;

		MyCompKey(Comparator comparator) {
			super();
			this.comparator = comparator;
		}

		/**
		 * Sentinels are checked on o1 before o2, so only pairs of real DataResult objects reach
		 * the key comparator.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == MAX_KEY){
				return 1;
			}
			if (o1 == MIN_KEY){
				return -1;
			}
			if (o2 == MAX_KEY){
				return -1;
			}
			if (o2 == MIN_KEY){
				return 1;
			}

			return comparator.compare(((DataResult) o1).key, ((DataResult) o2).key);
		}
	}

	class DataResult {
		Object key = null;
		int[] ids = new int[1];
		int size = 0;
		int capacity = 1;

		DataResult(){
			super();
		}
		
		/**
		 * With the size prefix, ids {7, 9} become {2, 7, 9}. Without it the raw array is returned,
		 * which for a decoded result holds all ids even though size stays 0.
		 */
		int[] toArray(boolean includeSize) {
			if (includeSize) {
				int[] tmp = new int[size + 1];
				tmp[0] = size;
				for (int i = 1; i <= size; i++) {
					tmp[i] = ids[i - 1];
				}
				return tmp;
			} else {
				return ids;
			}
		}

		void addAll(int[] newIds) {
			for (final int id : newIds) {
				add(id);
			}
		}

		void add(int id) {
			// Capacity grows to size + 1, so each overflowing add copies every id once.
			if (size >= capacity) {
				capacity = size + 1;
				int[] tmp = new int[capacity];
				for (int i = 0; i < size; i++) {
					tmp[i] = ids[i];
				}
				tmp[size++] = id;
				ids = tmp;
			} else {
				ids[size++] = id;
			}
		}

		void setIds(int[] ids) {
			this.ids = ids;
		}

		void reset() {
			key = null;
			ids = new int[1];
			size = 0;
			capacity = 1;
		}
	}

	DataCacheIndexData(int[] data, IIndexKeyMaker keyMaker, Comparator comparator, String name) {
		this.name = name;
		this.keyComparator = new MyCompKey(comparator);
		this.comparator = comparator;
		this.sortedResults = new TreeMap(comparator);

		this.keyMaker	= keyMaker;
		attributes = new CacheAttributes();
		int memoryCacheSize = 150;
		attributes.setMemoryCacheSize(memoryCacheSize);
		dataStore = new VariableLengthDC(attributes);
		currentResult = new DataResult();
		int lenght = 0;
		// One slot per chunk, rounding up: 250000 rows give 3 chunks and 200000 give 2.
		if (data.length % chunkSize != 0) {
			lenght = data.length / chunkSize + 1;
		} else {
			lenght = data.length / chunkSize;
		}
		chunkEntryCounts = new int[lenght];
		heap = new int[lenght];
		chunkStarts = new int[lenght];

		// True when all rows fit in the first chunk, so the single flushed run is already sorted
		// and complete.
		inMemory = buildIndex(data);

		// now merge all chunks into 1 data store and release temp datastore
		if (!inMemory) {
			VariableLengthDC ds = new VariableLengthDC(attributes);
			mergeChunks(ds);
			dataStore.close();
			dataStore = ds;
		}

		// Working arrays are dropped once the index is built; the getters use only the fields that
		// are kept.
		this.buffer = null;
		this.chunkStarts = null;
		this.chunkEntryCounts = null;
		this.results = null;
		this.heap = null;
	}

	private boolean buildIndex(int[] dataRefs) {
		int dataCount = dataRefs.length;
		int max = this.chunkSize;
		int min = 0;
		while (true) {
			// The chunk end is the smaller of max and the row count, so 250000 rows are split into
			// 0-99999, 100000-199999 and 200000-249999.
			int to = max - dataCount > 0 ? dataCount : max;
			for (int i = min; i < to; i++) {
				// Row ids are the loop positions i; the key maker is pointed at row i before its
				// key is read.
				keyMaker.setReference(i);
				DataResult result = (DataResult) sortedResults.get(keyMaker.getIndexKey());
				if (result == null) {
					DataResult newResult = new DataResult();
					newResult.key = keyMaker.getIndexKey();
					newResult.add(i);// the row id
					sortedResults.put(newResult.key, newResult);
				} else {
					result.add(i);// the row id
				}
			}
			// no spill happened
			if (to == dataCount && chunkCount == 0) {
				flushResults(sortedResults, dataStore);
				return true;
			}
			// do spill result to disk
			flushResults(sortedResults, dataStore);
			// entryCount now holds the number of entries this flush wrote, which is the length of
			// the run the merge will walk.
			chunkEntryCounts[chunkCount++] = entryCount;
			entryCount = 0;

			if (to == dataCount) {
				break;
			} else {
				min = to;
				max += chunkSize;
			}
		}
		return false;
	}

	VariableLengthDC getDataStore() {
		return dataStore;
	}

	Comparator getComparator() {
		return comparator;
	}

	String getName() {
		return name;
	}

	IIndexKeyMaker getKeyMaker() {
		return keyMaker;
	}

	private void flushResults(TreeMap tree, VariableLengthDC ds) {
		for (Iterator iter = tree.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			// TreeMap iteration follows comparator order, so each run is written sorted.
			writeEntry(ds, entry.getKey(), ((DataResult) entry.getValue()).toArray(true));
			entryCount++;
		}
		tree.clear();
	}

	private int writeEntry(VariableLengthDC ds, Object key, int[] value) {
		byte[] bKey = keyMaker.convertIndexKeyToByteArray(key);
		int[] bValue = value;

		// Layout is the int array (count, then ids) at 4 bytes each, followed by the key bytes;
		// the shared buffer is reused and only grows.
		int ibLen = bValue.length * 4;
		int bLen = bKey.length + ibLen;
		if (buffer.length < bLen) {
			buffer = new byte[bLen];
		}

		PoolTools.int2ByteArray(bValue, buffer, 0);
		System.arraycopy(bKey, 0, buffer, ibLen, bKey.length);
		return ds.put(buffer, 0, bLen);
	}

	private void mergeChunks(VariableLengthDC dataStore2) {
		results = new Object[chunkCount + 1];// last one is for the sentinel
		int[] lastStart = new int[chunkStarts.length];
		int step = 1;
		int added = 0;

		for (int i = 0; i < chunkCount; i++) {
			// init chunk start entry position for chunk i
			if (i == 0) {
				// chunkStarts holds the next 1-based entry of each run and lastStart holds its
				// first: run counts {5, 3} give starts 1 and 6.
				chunkStarts[i] = 1;
				lastStart[i] = 1;
			} else {
				added += chunkEntryCounts[i - 1];
				chunkStarts[i] = added + 1;
				lastStart[i] = added + 1;
			}

			loadResult(chunkStarts[i]);
			// set the chunk i results into results
			results[i] = currentResult;
			// decodeResult resets and refills currentResult, so a fresh object keeps results[i] as
			// chunk i's head entry.
			currentResult = new DataResult();
		}

		// init results and build them
		buildHeap();
		// temp gathers the ids of the current smallest key until a different key wins.
		DataResult temp = new DataResult();

		temp.key = ((DataResult) results[heap[0]]).key;
		temp.addAll(((DataResult) results[heap[0]]).toArray(false));

		/*
		 * merge the sorted chunks, joining the ids of equal keys and writing
		 * each distinct key once; an exhausted chunk is marked with MAX_KEY.
		 */
		while (results[heap[0]] != MAX_KEY) {
			// move ahead in chunk heap[0]
			chunkStarts[heap[0]] += step;

			// mark chunk heap[0] as exhausted once all its entries are read
			if (chunkStarts[heap[0]] - lastStart[heap[0]] == chunkEntryCounts[heap[0]]) {
				results[heap[0]] = MAX_KEY;
			} else {
				loadResult(chunkStarts[heap[0]]);
				results[heap[0]] = currentResult;
				// as above: the next load must not refill this chunk's head entry
				currentResult = new DataResult();
			}

			adjustHeap(heap[0]);

			// A different winner, including MAX_KEY once every run is spent, closes temp's key and
			// writes it; the last key is written this way just before the loop ends.
			if (keyComparator.compare(temp, results[heap[0]]) != 0) {
				lastLength = writeEntry(dataStore2, temp.key, temp.toArray(true));
				temp.reset();
				if (results[heap[0]] instanceof DataResult) {
					temp.key = ((DataResult) results[heap[0]]).key;
					temp.addAll(((DataResult) results[heap[0]]).toArray(false));
				}
			} else {
				temp.addAll(((DataResult) results[heap[0]]).toArray(false));
			}
		}
	}

	/**
	 * Replays the given chunk through the loser tree; heap[0] receives the
	 * chunk with the smallest current key.
	 * 
	 * @param heapId
	 */
	private void adjustHeap(int heapId) {
		int selectChunkId = heapId;
		// Leaves sit at positions chunkCount to 2 * chunkCount - 1, so this gives the parent node
		// of the chunk's leaf.
		int cur = (selectChunkId + chunkCount) / 2;

		while (cur > 0) {
			// The larger key loses and stays in the node, while the smaller one keeps climbing
			// toward heap[0].
			if (keyComparator.compare(results[selectChunkId], results[heap[cur]]) > 0) {
				int temp = selectChunkId;
				selectChunkId = heap[cur];
				heap[cur] = temp;
			}
			cur = cur / 2;
			heap[0] = selectChunkId;
		}
	}

	private void buildHeap() {
		// Every node starts at the MIN_KEY sentinel, so replaying each run from the last to the
		// first pushes the sentinel up until real runs fill the tree.
		results[chunkCount] = MIN_KEY;// this is the last entry, and it's
										// minimum key
		for (int i = 0; i < chunkCount; i++) {
			heap[i] = chunkCount;// all nodes start at the sentinel entry
		}
		for (int i = chunkCount - 1; i >= 0; i--) {
			adjustHeap(i);
		}
	}

	private DataResult decodeResult(int realSize) {
		currentResult.reset();// clear the old

		// An entry begins with the id count, and the key follows count * 4 + 4 bytes in.
		int len = PoolTools.byteArray2Int(buffer, 0);
		int[] ids = PoolTools.byteArray2Int(buffer, 4, len * 4);
		Object key = keyMaker.convertByteArrayToIndexKey(buffer, len * 4 + 4, realSize - (len * 4 + 4));

		currentResult.key = key;
		currentResult.setIds(ids);
		return currentResult;
	}

	DataResult loadResult(int index) {
		int len = dataStore.get(index, 0, buffer);
		// This uses the same growth as in DataCacheIndex: a full read doubles the buffer and the
		// read continues from where it stopped.
		while (len == buffer.length) {
			byte[] newData = new byte[doubleSize(buffer.length)];
			for (int i = 0; i < len; i++) {
				newData[i] = buffer[i];
			}
			len = buffer.length + dataStore.get(index, len, newData, len, newData.length - len);
			buffer = newData;
		}
		return decodeResult(len);
	}

	static int doubleSize(int size) {
		// A size of 100 becomes 200.
		int newCapacity = (int) (2.0F * (float) size);
		return newCapacity;
	}

	void close() {
		dataStore.close();
		dataStore = null;
	}
}
