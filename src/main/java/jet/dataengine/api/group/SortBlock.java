/*
 * Keeps up to 512 keys in sorted order within one block of a doubly linked chain. findPosition
 * locates where a key belongs, insert places it there, and split moves the upper half into a new
 * neighbour once the block is full. The blocks share one descending array, so every block orders
 * keys the same way.
 */
package jet.dataengine.api.group;

class SortBlock
{
	Key keys[];
	boolean descending[];
	int size;
	SortBlock prev;
	SortBlock next;
	IndexNode index;

	SortBlock(boolean descending[])
	{
		keys = new Key[512];
		this.descending = descending;
	}

	void insert(final Key key, final int position)
	{
		// Inserting at size appends. Any lower position shifts the tail right by one.
		if (position < 0 || position > size || position > 512)
			throw new IndexOutOfBoundsException((new StringBuffer()).append("Index ").append(position).append(" out of bound ").append(size).toString());
		boolean append = false;
		if (position != size)
			System.arraycopy(keys, position, keys, position + 1, size - position);
		else
			append = true;
		keys[position] = key;
		size++;
		// The index is told only when the key lands at the end.
		if (append && index != null)
			index.update(this);
	}

	SortBlock split()
	{
		if (size == 512)
		{
			SortBlock newBlock = new SortBlock(descending);
			// A full block keeps keys 0..255, and keys 256..511 are copied into the new block,
			// which is linked in right after this one.
			size = 256;
			newBlock.size = size;
			System.arraycopy(keys, size, newBlock.keys, 0, size);
			newBlock.next = next;
			newBlock.prev = this;
			if (next != null)
				next.prev = newBlock;
			next = newBlock;
			if (index != null)
				index.update(this);
			return newBlock;
		} else
		{
			return null;
		}
	}

	boolean isFull()
	{
		return size == 512;
	}

	int findPosition(Key key)
	{
		int pos = 0;
		int low = 0, high = size - 1;
		int cmp;
		// This expects at least one key, because keys[0] is read before size is checked. The
		// search returns the slot after the last equal key. With keys [1,3,3,5] and key 3, pos=1
		// matches, the scan advances past both 3s, and the method returns 3.
		if ((cmp = key.compareKeys(keys[0], descending)) == -1)
			return 0;
		do
		{
			if (low > high)
				return pos;
			if ((cmp = key.compareKeys(keys[low], descending)) == -1)
				return low;
			if ((cmp = key.compareKeys(keys[high], descending)) == 1 || cmp == 0)
				return high + 1;
			pos = (low + high) / 2;
			switch (cmp = key.compareKeys(keys[pos], descending))
			{
			case -1:
				pos--;
				high = pos;
				break;

			case 0:
				do
					pos++;
				while (pos < size && key.compareKeys(keys[pos], descending) == 0);
				return pos;

			case 1:
				pos++;
				low = pos;
				break;
			}
		} while (true);
	}
}
