/*
 * Maps long keys to nodes while keeping only a chained hash table of small entries in memory, each
 * holding a key and the id under which its node was serialized into a DataCache. put serializes
 * through one reused output buffer. get and the bulk readers deserialize a new Node from the cache
 * on every call, so changes to a returned node reach the map only if it is put back. The table
 * doubles when the entry count reaches the threshold.
 */
package jet.dataengine8.olap.core.node;

import java.util.ArrayList;
import java.util.Arrays;

import jet.dataengine.api.DSException;
import jet.dataengine8.olap.util.CacheObjectInputStream;
import jet.dataengine8.olap.util.CacheObjectOutputStream;
import jet.dataengine8.util.LongArrayList;
import jet.dataengine8.util.dataswap.DataCache;

/**
 * 存储节点的映射表,节点数据序列化后保存在数据缓存中.<p>
 * 
 */
public class SwapedNodeHashMap {
	/**
	 * key总数
	 */
	transient int count;
	/**
	 * 最大容量的装载因子
	 */
	private float loadFactor;
	/**
	 * 哈希桶
	 */
	private transient Entry[] table;
	/**
	 * 数据缓存
	 */
	private final transient DataCache dataCache;
	/**
	 * 序列化读写使用的节点元数据
	 */
	private final transient NodeMetaData metaData;
	/**
	 * 序列化写入使用的辅助类
	 */
	private final CacheObjectOutputStream out = new CacheObjectOutputStream(100) ;
	/**
	 * 反序列化读取数据使用的辅助类
	 */
	private final CacheObjectInputStream in = new CacheObjectInputStream(100) ;
	/**
	 * 当前最大容量
	 */
	private int threshold;
	/**
	 * 空节点数组
	 */
	private static final ANode[] EMPTY = new ANode[0];

	/**
	 * 默认构造
	 * @param dataCache
	 * @param metaData
	 */
	public SwapedNodeHashMap(DataCache dataCache, NodeMetaData metaData) {
		this(dataCache, metaData, 128, 0.75f);
	}

	/**
	 * 构造实例
	 * @param dataCache 数据缓存
	 * @param metaData 序列化读写使用的节点元数据
	 * @param initialCapacity 开始时最大容量
	 */
	public SwapedNodeHashMap(DataCache dataCache, NodeMetaData metaData, int initialCapacity) {
		this(dataCache, metaData, initialCapacity, 0.75f);
	}

	SwapedNodeHashMap(DataCache dataCache, NodeMetaData metaData, int initialCapacity, float loadFactor) {
		if ((initialCapacity <= 0) || (loadFactor <= 0.0d))
			throw new IllegalArgumentException();
		int j;
		// 容量取不小于initialCapacity的2的幂
		for (j = 1; j < initialCapacity; j <<= 1);
		this.loadFactor = loadFactor;
		this.table = new Entry[j];
		// For example, an initialCapacity of 100 rounds up to 128 buckets, which gives a threshold
		// of 96 with the default load factor, so the 97th distinct key triggers a rehash.
		this.threshold = ((int) (j * loadFactor));
		Arrays.fill(this.table, null);
		this.dataCache = dataCache;
		this.metaData = metaData;
	}

	public int size() {
		return this.count;
	}

	public boolean isEmpty() {
		return this.count == 0;
	}

	/**
	 * 通过key获取节点
	 * @param key
	 * @return 获取的节点
	 * @throws DSException
	 */
	public ANode get(long key) throws DSException {
		// The table length is a power of two, so masking with length - 1 keeps the key's low bits
		// as an index from 0 to length - 1, negative keys included.
		int i = (int) (key & this.table.length - 1);
		Entry entry = this.table[i];
		while (entry != null) {
			if (entry.key == key) {
				return get(entry);
			}
			entry = entry.next;
		}
		return null;
	}

	private ANode get(Entry entry) throws DSException {
		// The node is rebuilt from cached bytes each time, so callers get a fresh Node and the
		// shared input buffer is refilled on every lookup.
		Node n = new Node(entry.key);
		this.in.readFromDataCache(this.dataCache, entry.dataId);
		n.read(this.metaData, this.in);
		return n;
	}
	
	/**
	 * rehash
	 */
	protected void rehash() {
		int l = this.table.length;
		Entry[] array = this.table;
		l <<= 1;
		Entry[] tab = new Entry[l];
		this.threshold = ((int) (l * this.loadFactor));
		this.table = tab;
		// Only the old half is scanned. Each entry lands at its old index or at that index plus
		// the old length, and the order within each chain is reversed.
		for (int i = 0; i < l >> 1; ++i) {
			Entry old = array[i];
			while (old != null) {
				Entry entry = old;
				old = entry.next;
				int index = (int) (entry.key & l - 1);
				entry.next = tab[index];
				tab[index] = entry;
			}
		}
	}

	/**
	 * 放入节点
	 * @param key 节点的key
	 * @param value 放入的节点
	 * @throws DSException
	 */
	public void put(long key, ANode value) throws DSException {
		if(value == null){
			throw new NullPointerException();
		}
		if(value.getKey() != key){
			throw new IllegalArgumentException();
		}
		int i = (int) (key & this.table.length - 1);
		Entry entry = this.table[i];
		while (entry != null) {
			if (entry.key == key) {
				// An existing key is overwritten by serializing again and storing the new data id,
				// and count does not change.
				writeNode(entry, value);
				return;
			}
			entry = entry.next;
		}
		// The map grows only when a new key must be added; after doubling, the recursive call
		// works out the bucket index again for the larger table.
		if (this.count >= this.threshold) {
			rehash();
			put(key, value);
			return;
		}
		entry = new Entry(key);
		writeNode(entry, value);
		entry.next = this.table[i];
		this.table[i] = entry;
		this.count += 1;
	}
	
	private void writeNode(Entry entry, ANode node) throws DSException{
		// The one output buffer serves every put, so it is refreshed before each node is written,
		// and the entry stores the id the cache returns.
		this.out.refresh();
		node.write(this.metaData, this.out);
		entry.dataId = this.out.writeToDataCache(this.dataCache);
	}

	/**
	 * 删除节点
	 * @param key 要删除的key
	 */
	public void remove(long key) {
		// This only unlinks the entry; nothing is removed from the data cache here, and a missing
		// key leaves the map unchanged.
		int i = (int) (key & this.table.length - 1);
		Entry entry = this.table[i];
		for (Entry prev = null; entry != null; entry = entry.next) {
			if (entry.key == key) {
				if (prev != null)
					prev.next = entry.next;
				else
					this.table[i] = entry.next;
				this.count -= 1;
			}
			prev = entry;
		}
	}

	public void clear() {
		for (int i = 0; i < this.table.length; ++i)
			this.table[i] = null;
		this.count = 0;
	}

	public Object clone() {
		// The copy has the same bucket count, so each entry keeps its index, but both maps point
		// at the same data ids in the shared cache.
		SwapedNodeHashMap map = new SwapedNodeHashMap(this.dataCache, this.metaData, this.table.length, this.loadFactor);
		for (int i = 0; i < this.table.length; ++i) {
			for (Entry e = this.table[i]; e != null; e = e.next) {
				Entry copy = new Entry(e);
				copy.next = map.table[i];
				map.table[i] = copy;
			}
		}
		map.count = this.count;
		return map;
	}

	/**
	 * 返回所有的key
	 * @return 所有key集合,为空时返回null
	 */
	public LongArrayList keys() {
		LongArrayList list = null;
		// keys returns null for an empty map, while values returns EMPTY and valueList returns an
		// empty list.
		if (this.count != 0) {
			list = new LongArrayList(this.count);
			for (int i = 0; i < this.table.length; ++i) {
				for (Entry e = this.table[i]; e != null; e = e.next) {
					list.add(e.key);
				}
			}
		}
		return list;
	}

	/**
	 * 返回所有的value
	 * @return 所有value集合
	 * @throws DSException
	 */
	public ANode[] values() throws DSException {
		if (this.count == 0) return EMPTY;
		ANode[] nodes = new ANode[this.count];
		int count = 0;
		for (int i = 0; i < this.table.length; ++i) {
			for (Entry e = this.table[i]; e != null; e = e.next) {
				nodes[count++] = get(e);
			}
		}

		return nodes;
	}
	
	/**
	 * 返回所有的value
	 * @return 所有value集合
	 * @throws DSException
	 */
	public ArrayList valueList() throws DSException {
		ArrayList list = new ArrayList(this.count);
		for (int i = 0; i < this.table.length; ++i) {
			for (Entry e = this.table[i]; e != null; e = e.next) {
				list.add(get(e));
			}
		}

		return list;
	}

	/**
	 * 缓存节点
	 */
	class Entry {
		/**
		 * key
		 */
		long key;
		/**
		 * 数据缓存标识
		 */
		int dataId;
		/**
		 * 下一个节点
		 */
		Entry next;

		/**
		 * 构造实例
		 * @param key 节点key
		 */
		public Entry(long key) {
			this.key = key;
		}

		/**
		 * 构造实例
		 * @param e
		 */
		public Entry(Entry e) {
			this.key = e.key;
			this.dataId = e.dataId;
			this.next = e.next;
		}
	}
}
