/*
 * Keeps an append-only int list in fixed-size blocks, of which only a bounded number stay in
 * memory. Full blocks are written as bytes to an IDataCache and read back when needed. add fills
 * the current section; when it is full, flushCurrent stores it in the cache, records its position
 * and links it into a chain of sections. get maps an index to its block through sectionFor, which
 * may reload the block into a recycled section. Changes happen under the private lock.
 */
package jet.dataengine8.util;

import com.mirevo.dataservice.util.IntList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jet.dataengine8.util.dataswap.DataCacheManagerImpl;
import jet.dataengine8.util.dataswap.IDataCache;

public class SwapIntList implements IntList
{

	private Object lock = new Object();

	private IDataCache dataCache;

	/**
	 * True when the caller supplied the cache; close() closes only a cache the list obtained for
	 * itself.
	 */
	private boolean externalCache;

	private final int blockSize;
	private final int maxSections;
	/**
	 * Number of blocks flushed so far. It is also the block number given to the next current
	 * section, and it decides whether obtainSection still allocates new sections.
	 */
	private int sectionCount = 0;
	/**
	 * Cache position of each flushed block, indexed by block number.
	 */
	private IntList blockPositions = new Int2DimensionArrayList();

	/**
	 * firstSection is the most recently linked section and lastSection is the oldest and the next
	 * to be recycled; prev leads from head to tail.
	 */
	private Section firstSection = null;
	private Section lastSection = null;
	private Section currentSection = null;

	private byte[] buffer = null;

	private Map sectionMap = null;
	private final boolean linearSearch;

	private int size = 0;

	public SwapIntList()
	{
		this(256, 2);
	}

	public SwapIntList(IDataCache dataCache)
	{
		this(256, 2, dataCache);
	}

	public SwapIntList(int dataBlockSize, int maxActiveDataBlocks)
	{
		this(dataBlockSize, maxActiveDataBlocks, DataCacheManagerImpl.getInstance().getDataCache(), false);
	}

	public SwapIntList(int dataBlockSize, int maxActiveDataBlocks,
			IDataCache dataCache)
	{
		this(dataBlockSize, maxActiveDataBlocks, dataCache, true);
	}

	private SwapIntList(int dataBlockSize, int maxActiveDataBlocks,
			IDataCache dataCache, boolean externalCache)
	{
		this.dataCache = dataCache;
		this.externalCache = externalCache;
		blockSize = (dataBlockSize > 1) ? dataBlockSize : 1;
		maxSections = (maxActiveDataBlocks > 1) ? maxActiveDataBlocks : 1;
		buffer = new byte[blockSize * 4];

		// few sections are searched through the chain, many through a map
		linearSearch = maxSections <= 160;
		// sectionMap exists only in map mode, so every use checks linearSearch first.
		if (!linearSearch) sectionMap = new HashMap(maxSections);
		currentSection = new Section(blockSize);
	}

	public void trimToSize()
	{
		synchronized (lock)
		{
			blockPositions.trimToSize();
		}
	}

	public int size()
	{
		synchronized (lock)
		{
			return size;
		}
	}

	public boolean isEmpty()
	{
		synchronized (lock)
		{
			return (size == 0);
		}
	}

	public boolean contains(int o)
	{
		return indexOf(o) >= 0;
	}

	public int indexOf(int val)
	{
		// Reads every value through get, so a search may load swapped-out blocks from the cache
		// one after another.
		for (int i = 0; i < size; i++)
		{
			if (get(i) == val) return i;
		}
		return -1;
	}

	public Object clone()
	{
		// -- not the most efficient...
		SwapIntList v = new SwapIntList(blockSize, maxSections);
		for (int i = 0; i < size; i++)
		{
			v.add(get(i));
		}
		return v;
	}

	public int get(int index)
	{
		synchronized (lock)
		{
			checkIndex(index);
			// With block size 256, index 600 lies in block 2 at offset 600 - 512 = 88.
			int blockNo = index / blockSize;
			Section sec = sectionFor(blockNo);
			return sec.getValue(index - (blockNo * blockSize));
		}
	}

	public boolean add(int val)
	{
		synchronized (lock)
		{
			if (currentSection.isFull())
			{
				flushCurrent();
			}
			currentSection.addValue(val);
			size++;
			return true;
		}
	}

	public boolean addAll(int[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			add(values[i]);
		}
		return true;
	}

	public boolean addAll(IntList c)
	{
		int size = c.size();
		for (int i = 0; i < size; i++)
		{
			add(c.get(i));
		}
		return true;
	}

	public void clear()
	{
		synchronized (lock)
		{
			blockPositions.clear();
			currentSection.reset();
			// Block numbering restarts at 0, and the chain and the recorded cache positions are
			// dropped.
			currentSection.index = 0;
			firstSection = null;
			lastSection = null;
			if (!linearSearch) sectionMap.clear();
			sectionCount = 0;
			size = 0;
		}
	}

	private void checkIndex(int index)
	{
		if ((index >= size) || (index < 0))
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size);
		}
	}

	public synchronized boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		} else if (!(o instanceof IntList))
		{
			return false;
		}

		IntList other = (IntList) o;
		synchronized (lock)
		{
			if (other.size() != size())
			{
				return false;
			}

			for (int i = 0; i < size; i++)
			{
				if (get(i) != other.get(i))
				{
					return false;
				}
			}
			return true;
		}
	}

	// -- not supported

	public int remove(int index)
	{
		throw new UnsupportedOperationException();
	}

	public int removeElement(int fd)
	{
		throw new UnsupportedOperationException();
	}

	public IntList merge(IntList other)
	{
		synchronized (lock)
		{
			// Presence is checked against the growing list, so duplicates inside other are added
			// once: [1] merged with [2, 2] gives [1, 2].
			for (int i = 0, size = other.size(); i < size; i++)
			{
				if (this.contains(other.get(i)) == false)
				{
					this.add(other.get(i));
				}
			}
			return this;
		}
	}

	public IntList sort()
	{
		throw new UnsupportedOperationException();
	}

	public IntList interSection(IntList other)
	{
		// -- not efficient, but the result is kept in a swap list too
		IntList result = new SwapIntList(blockSize, maxSections);

		for (int i = 0; i < size; i++)
		{
			int val = get(i);
			if (other.contains(val))
			{
				result.add(val);
			}
		}

		return result;
	}

	public int[] getIntArray()
	{

		int arr[] = new int[size];

		for (int i = 0, c = arr.length; i < c; i++)
		{
			arr[i] = get(i);
		}

		return arr;
	}

	public void close()
	{
		synchronized (lock)
		{
			if (!externalCache)
			{
				try
				{
					dataCache.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// After this the cache, positions, buffer and chain are released, so the list must not
			// be used again.
			dataCache = null;
			blockPositions.close();
			blockPositions = null;
			buffer = null;
			firstSection = null;
			lastSection = null;
			if (!linearSearch)
			{
				sectionMap.clear();
				sectionMap = null;
			}
		}
	}

	/**
	 * Allocates new sections until maxSections is reached, then detaches the tail section and
	 * drops it from the map. Its values need no write-back, because every section outside the
	 * current one holds a block already stored in the cache.
	 */
	private Section obtainSection()
	{
		if (sectionCount < maxSections)
			return new Section(blockSize);

		// -- otherwise reuse
		Section s = lastSection;
		lastSection = s.next;
		if (lastSection != null) lastSection.prev = null;
		if (!linearSearch) sectionMap.remove(new Integer(s.index));
		return s;
	}

	private void flushCurrent()
	{
		Section sec = obtainSection();

		// swap the arrays
		int[] vals = sec.getValues();
		// The swap hands the full values to the obtained section without copying them, and the
		// current section refills that section's old array.
		sec.setValues(currentSection.getValues());
		// write the current values to the data cache
		sec.packInts(sec.getValues(), buffer);
		blockPositions.add(dataCache.putBytes(buffer));
		// the section takes over the current block
		sec.index = currentSection.index;
		if (!linearSearch) sectionMap.put(new Integer(sec.index), sec);
		// A recycled section that was already the head, as in a one-section chain, only becomes
		// the tail again; otherwise it is linked in as the new head.
		if (firstSection == null)
		{
			// special case for first time
			firstSection = sec;
			lastSection = sec;
		} else if (firstSection == sec)
		{
			lastSection = sec;
		} else
		{
			firstSection.next = sec;
			sec.prev = firstSection;
			firstSection = sec;
		}
		sectionCount++;
		// reset current list
		currentSection.setValues(vals);
		currentSection.index = sectionCount;
		currentSection.reset();

	}

	/**
	 * Note - this method can alter the position of sections in the linked
	 * list/chain. For best results it should only be called once per method and
	 * the result stored.
	 * 
	 * @param blockNo
	 *            the index of the section required
	 * @return the section holding the given block
	 */
	private Section sectionFor(int blockNo)
	{
		// A section found in the chain or the map is returned without being moved, so recycling
		// follows the order in which blocks were flushed or loaded, not the order in which they
		// were used.
		if (currentSection.index == blockNo)
		{
			return currentSection;
		} else
		{
			if (linearSearch)
			{
				for (Section s = firstSection; s != null; s = s.prev)
				{
					if (s.index == blockNo) return s;
				}
			} else
			{
				Section s = (Section) sectionMap.get(new Integer(blockNo));
				if (s != null) return s;
			}

			// not loaded yet: fetch it from the data cache
			Section sec = obtainSection();

			sec.index = blockNo;
			// load the section
			dataCache.getBytes(blockPositions.get(blockNo), 0, buffer);
			sec.unpackInts(buffer, sec.getValues());
			if (sec != firstSection)
			{
				firstSection.next = sec;
				sec.prev = firstSection;
				firstSection = sec;
			} else
			{
				lastSection = sec;
			}
			if (!linearSearch) sectionMap.put(new Integer(sec.index), sec);
			return sec;
		}
	}

	private class Section
	{

		private int[] values;
		int index;
		Section prev;
		Section next;
		private int count;
		private final int maxIndex;

		Section(int blockSize)
		{
			super();
			prev = null;
			next = null;
			count = 0;
			values = new int[blockSize];
			maxIndex = blockSize - 1;
		}

		int[] getValues()
		{
			return values;
		}

		void setValues(int[] i)
		{
			values = i;
		}

		void reset()
		{
			this.count = 0;
		}

		void addValue(int val)
		{
			values[count] = val;
			count++;
		}

		int getValue(int loc)
		{
			return values[loc];
		}

		boolean isFull()
		{
			return (count > maxIndex);
		}

		/**
		 * Each int becomes four bytes, most significant first: 0x01020304 becomes 1, 2, 3, 4.
		 */
		void packInts(int[] value, byte[] buffer)
		{
			for (int i = 0, bufIdx = 0, c = value.length; i < c; i++, bufIdx += 4)
			{
				buffer[bufIdx] = (byte) (value[i] >> 24);
				buffer[bufIdx + 1] = (byte) (value[i] >> 16);
				buffer[bufIdx + 2] = (byte) (value[i] >> 8);
				buffer[bufIdx + 3] = (byte) (value[i]);
			}
		}

		void unpackInts(byte[] buffer, int[] value)
		{
			for (int i = 0, bufIdx = 0, c = value.length; i < c; i++, bufIdx += 4)
			{
				// The lower three bytes are masked with 0xFF so that their sign is not spread into
				// the higher bits.
				value[i] = (buffer[bufIdx] << 24)
						| ((buffer[bufIdx + 1] & 0xFF) << 16)
						| ((buffer[bufIdx + 2] & 0xFF) << 8)
						| (buffer[bufIdx + 3] & 0xFF);
			}
		}

	}

}
