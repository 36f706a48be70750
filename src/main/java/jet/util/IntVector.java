/*
 * Stores ints in a growable array. Every read and write checks the index against elementCount, not
 * against the array length. Additions go through ensureCapacity, which at least doubles the array.
 * Removals only shift values and lower the count, leaving the spare capacity in place until
 * trimToSize.
 */
package jet.util;

/**
 * Growable array of primitive ints. Entries 0 to elementCount-1 are valid, and the rest of
 * elementData is spare capacity.
 */
public class IntVector {
    protected int elementData[];
    protected int elementCount;

    public IntVector(int initialCapacity) {
        // A negative capacity throws NegativeArraySizeException. A capacity of 0 works, because
        // growth takes the larger of double and needed.
        elementData = new int[initialCapacity];
    }

    public IntVector() {
        this(10);
    }

    /**
     * Replaces the array with one exactly elementCount long, so a later getAllElements returns
     * only valid entries.
     */
    public final synchronized void trimToSize() {
        if (elementCount < elementData.length) {
            int oldData[] = elementData;
            elementData = new int[elementCount];
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
            int oldData[] = elementData;
            // Doubling from 0 stays at 0, so the needed size wins: an empty array grows to 1, then
            // 2, then 4.
            elementData = new int[Math.max(oldCapacity * 2, minCapacity)];
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    public final int size() {
        return elementCount;
    }

    public final boolean contains(int elem) {
        return indexOf(elem) >= 0;
    }

    public final synchronized int indexOf(int elem) {
        for (int i = 0; i < elementCount; i++) {
            if (elem == elementData[i]) {
                return i;
            }
        }
        return -1;
    }

    public final synchronized int elementAt(int index) {
        // Spare slots past elementCount count as out of range even though the array holds them.
        if (index >= elementCount || index < 0) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }
        return elementData[index];
    }

    public final synchronized void setElementAt(int value, int index) {
        if (index >= elementCount || index < 0) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }
        elementData[index] = value;
    }

    public final synchronized void addElement(int value) {
        ensureCapacity(elementCount + 1);
        elementData[elementCount++] = value;
    }

    /** Inserts the value at the index (0 to size()), moving the later values up. */
    public final synchronized void insertElementAt(int value, int index) {
        if (index > elementCount || index < 0) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
        }
        ensureCapacity(elementCount + 1);
        // Moves the values from index onward up one slot. Inserting at size() moves nothing.
        System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
        elementData[index] = value;
        elementCount++;
    }

    public final synchronized boolean removeElement(int value) {
        // Only the first match is removed, and the values after it shift down one slot.
        int i = indexOf(value);
        if (i < 0) {
            return false;
        }
        System.arraycopy(elementData, i + 1, elementData, i, elementCount - i - 1);
        elementCount--;
        return true;
    }

    public final synchronized void removeAllElements() {
        // Only the count is reset. The old values stay in the array and still show through
        // getAllElements.
        elementCount = 0;
    }

    /**
     * Returns the backing array itself, including spare capacity (trimToSize first to get exactly
     * size() entries); writes go straight into this vector.
     */
    public int[] getAllElements() {
        return elementData;
    }

    public final synchronized String toString() {
        StringBuffer buffer = new StringBuffer("[");
        for (int i = 0; i < elementCount; i++) {
            // Gives, for example, "[1, 2, 3]", or "[]" when empty.
            buffer.append(i == 0 ? "" : ", ").append(elementData[i]);
        }
        return buffer.append("]").toString();
    }
}
