/*
 * Stands in for an IntList holding the consecutive values 1 through count without storing them:
 * reads are computed from count, add accepts only the next value in sequence, and the methods that
 * would reorder, combine or remove values assert false and return zero, null or false.
 */
package jet.dataengine8.util;

import com.mirevo.dataservice.util.IntList;

public class FakeIntList  implements IntList {
	private int count = 0;
	public FakeIntList(int count) {
		this.count = count;
	}
	
	/**
	 * count rises before the comparison, so with count 3 only add(4) returns true; any other value
	 * still raises count and fails the assertion when assertions are enabled.
	 */
	public boolean add(int elem) {
		count++;
		if (elem == count)
			return true;
		assert(false);
		return false;
	}

	public int remove(int index) {
		assert(false);
		return 0;
	}

	public int[] getIntArray() {
		assert(false);
		return null;
	}

	public IntList sort() {
		assert(false);
		return null;
	}

	public IntList interSection(IntList compared) {
		assert(false);
		return null;
	}

	public int size() {
		return count;
	}

	public IntList merge(IntList another) {
		assert(false);
		return null;
	}

	public int get(int index) {
    	if (index >= this.size() || index < 0)
            throw new ArrayIndexOutOfBoundsException(index);
		return index + 1;
	}

	public boolean contains(int value) {
    	if (value <= count)
    		return true;
        return false;
	}

	public int indexOf(int value) {
		return value - 1;
	}

	public int removeElement(int value) {
		assert(false);
		return 0;
	}

	public boolean addAll(IntList c) {
		assert(false);
		return false;
	}

	public boolean addAll(int[] c) {
		assert(false);
		return false;
	}

	public void clear() {
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public void trimToSize() {
		assert(false);
	}

	public Object clone() {
		return new FakeIntList(count);
	}

	public void close() {
	}

}
