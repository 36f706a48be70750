/*
 * Appends long values to an array that doubles when full, and reads them back by index.
 */
package jet.dataengine8.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A list of long values, such as the keys of the sub nodes of a cube node.
 */
public class LongArrayList implements Serializable {

    private static final long serialVersionUID = 1L;

    private long[] data;

    private int size;

    public LongArrayList(int initialCapacity) {
        // Gives at least one slot, so the doubling in add never stays at zero length.
        data = new long[Math.max(initialCapacity, 1)];
    }

    public boolean add(long elem) {
        if (size == data.length) {
            // Doubles the capacity: starting from 1 slot, it grows to 2, 4, 8.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = elem;
        return true;
    }

    public int size() {
        return size;
    }

    public long get(int index) {
        // Only the upper bound is checked. A negative index reaches the array, which throws its
        // own ArrayIndexOutOfBoundsException.
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }
}
