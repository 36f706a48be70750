package jet.dataengine8.util;

import com.mirevo.dataservice.util.IntList;
import jet.dataengine8.olap.core.ArraysUtil;

import java.util.Arrays;

/**
 * A list of int values stored in blocks of 32 items.
 */
public class Int2DimensionArrayList implements IntList {
    // values of the list
    private transient int[][] blocks;

    private int size;
    /**
     * Number of extra blocks added on the next single-item growth. It is reset to 75% of the new
     * block count each time the list grows.
     */
    private int growth = 1;

    /**
     * Creates an empty <code>Int2DimensionArrayList</code> with 32 items
     */
    public Int2DimensionArrayList() {
        this(32);
    }

    /**
     * Creates an empty <code>Int2DimensionArrayList</code> with the specified
     * initial capacity.
     * 
     * @param initialCapacity
     *            the initial capacity of the list.
     */
    public Int2DimensionArrayList(int initialCapacity) {
        super();
        // Rounds up to whole blocks of 32, with at least one block; e.g. 0 gives 1 block, 32 gives
        // 1 and 33 gives 2.
        int blockCount = initialCapacity >> 5;
        blockCount = blockCount + ((initialCapacity & 31) == 0 ? 0 : 1);
        if (blockCount == 0) {
            blockCount++;
        }
        this.blocks = new int[blockCount][32];
    }

    /**
     * Appends the specified element to the end of the list's
     * 
     * @param s
     *            The element to be appended to the end of the list's
     * @return Always return <code>true</code>
     */
    public boolean add(int s) {
        ensureCapacity(1 + size);
        // The element's block is size / 32 and its slot is size % 32; e.g. element 70 goes to
        // block 2, slot 6. get uses >> 5 and & 31, which give the same result for non-negative
        // indexes.
        this.blocks[size / 32][size % 32] = s;
        size++;
        return true;
    }

    /**
     * Removes the element at the specified index of the array list. This
     * operation is not available.
     * 
     * @param index
     *            The specified index of the array list to be removed
     * @throws UnsupportedOperationException always
     */
    public int remove(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Converts the list to a int[] array.
     */
    public int[] getIntArray() {
        int[] newArray = new int[size];
        // Copies whole blocks of 32 and then the partial last block; e.g. size 70 copies 32, 32,
        // then 6. Size 0 gives an empty array.
        int itemsInLastBlock = size < 32 ? size : 32;
        int processedItems = 0;
        int i = 0;
        while (itemsInLastBlock > 0) {
            System.arraycopy(blocks[i], 0, newArray, processedItems, itemsInLastBlock);
            processedItems = processedItems + itemsInLastBlock;
            itemsInLastBlock = size - processedItems < 32 ? size - processedItems : 32;
            i++;
        }
        return newArray;
    }

    /**
     * Returns a new <code>IntList</code> object with sorted values.
     */
    public IntList sort() {
        int[] values = getIntArray();
        Arrays.sort(values);
        // The result is a new list; this list keeps its order.
        IntList list = new OneDimensionIntArrayList(values.length);
        list.addAll(values);
        return list;
    }

    /**
     * Returns a new <code>IntList</code> object with the intersection of this
     * list and the compared list.
     * 
     * @param compared
     *            the compared <code>IntList</code>
     */
    public IntList interSection(IntList compared) {
        int[] list = ArraysUtil.intersection(getIntArray(), compared.getIntArray());
        IntList set = new OneDimensionIntArrayList(list.length);
        set.addAll(list);
        return set;
    }

    /**
     * Returns the number of elements in this list.
     * 
     * @return the number of elements in this list.
     */
    public synchronized int size() {
        return this.size;
    }

    /**
     * Returns a new <code>IntList</code> object holding the values of this
     * list merged with the values of another <code>IntList</code>. The
     * current list is not changed.
     * 
     * @param newList
     *            another <code>IntList</code> object to combine with the
     *            current <code>Int2DimensionArrayList</code> object
     */
    public IntList merge(IntList newList) {
        int[] childs = getIntArray();
        OneDimensionIntArrayList result = new OneDimensionIntArrayList(childs.length);
        result.addAll(childs);

        result.merge(newList);
        return result;
    }

    /**
     * Returns the element at the specified position in this list.
     * 
     * @param index
     *            the index of element to return.
     */
    public synchronized int get(int index) {
        if (index >= this.size() || index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        return this.blocks[index >> 5][index & 31];
    }

    /**
     * Returns <code>true</code> if this list contains the specified element.
     * 
     * @param value
     *            element whose presence in this List is to be tested.
     */
    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * Searches for the first occurence of the given argument.
     * 
     * @param value
     *            an int value.
     * @return the index of the first occurrence of the argument in this list;
     *         returns <tt>-1</tt> if the object is not found.
     */
    public int indexOf(int value) {
        for (int i = 0; i < this.size; i++) {
            if (value == get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the element at the specified position in this list. This
     * operation is not available.
     * 
     * @param index
     *            the index of the element to removed.
     * @throws UnsupportedOperationException always
     */
    public int removeElement(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * Appends all of the elements in the specified <code>IntList</code> to the
     * end of this list.
     * 
     * @param newList
     *            the <code>IntList</code> object
     */
    public boolean addAll(IntList newList) {
        return addAll(newList.getIntArray());
    }

    /**
     * Appends all of the elements in the specified int array to the end of
     * this list, in array order.
     * 
     * @param newList
     *            an array of int values
     */
    public boolean addAll(int[] newList) {
        int firstBlock = size / 32;
        int currentPosition = size % 32;
        int processedItems = 0;
        // The first chunk fills the rest of the current block, and later chunks fill whole blocks;
        // e.g. size 30 plus 40 values copies 2 into block 0, 32 into block 1 and 6 into block 2.
        // An empty array copies nothing but still returns true.
        int itemsInCurrentBlock = currentPosition + newList.length < 32 ? newList.length : 32 - currentPosition;
        // Existing blocks are kept by reference when capacity grows, so firstBlock stays valid
        // after this call.
        ensureCapacity(size + newList.length);
        while (itemsInCurrentBlock > 0) {
            System.arraycopy(newList, processedItems, this.blocks[firstBlock], currentPosition,
                    itemsInCurrentBlock);
            processedItems = processedItems + itemsInCurrentBlock;
            itemsInCurrentBlock = newList.length - processedItems < 32 ? newList.length - processedItems : 32;
            currentPosition = 0;
            firstBlock++;
        }
        size += newList.length;
        return true;
    }

    /**
     * Removes all of the elements from this list. The list will be empty after
     * this call returns.
     */
    public void clear() {
        // Only size is reset. The blocks and their old values stay allocated.
        this.size = 0;
    }

    /**
     * Whether it's empty.
     */
    public boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Drops the blocks that are not needed to hold the current elements.
     */
    public void trimToSize() {
        // Keeps ceil(size / 32) blocks, reusing the existing block arrays. With size 0 no block is
        // kept, and the next add allocates again.
        int blockCount = size / 32 + (size % 32 == 0 ? 0 : 1);
        if (blockCount < this.blocks.length) {
            int[][] oldBlocks = this.blocks;
            this.blocks = new int[blockCount][];
            System.arraycopy(oldBlocks, 0, this.blocks, 0, blockCount);
        }
    }

    /**
     * Clones a Int2DimensionArrayList instance
     */
    public Object clone() {
        int[] values = getIntArray();
        // The clone gets its own blocks, sized to the current contents.
        Int2DimensionArrayList clone = new Int2DimensionArrayList(values.length);
        clone.addAll(values);
        return clone;
    }

    /**
     * Does nothing.
     */
    public void close() {
    }

    /**
     * If necessary, increases the capacity of this <code>IntList</code>
     * instance, to ensure that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     * 
     * @param minCapacity
     *            the desired minimum capacity.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity > blocks.length * 32) {
            // Single-item growth adds max(growth, 1) blocks on top of minCapacity >> 5. Bulk growth
            // allocates exactly ceil(minCapacity / 32) blocks. Starting from 1 block with growth
            // 1, the 33rd item gives 2 blocks, the 65th gives 3, the 97th gives 5 and the 161st
            // gives 8.
            int addBlockSize = minCapacity >> 5;
            if (minCapacity == size + 1) {
                // add single item
                addBlockSize = Math.max(growth, 1) + (minCapacity >> 5);
            } else {
                addBlockSize = (minCapacity >> 5) + ((minCapacity & 31) == 0 ? 0 : 1);
            }
            growth = (int) (addBlockSize * 0.75);
            int[][] blocksEx = this.blocks;
            this.blocks = new int[addBlockSize][];
            // Old blocks are copied by reference; only the new slots get fresh 32-int blocks.
            System.arraycopy(blocksEx, 0, this.blocks, 0, blocksEx.length);
            for (int i = blocksEx.length; i < addBlockSize; i++) {
                this.blocks[i] = new int[32];
            }
        }
    }

}
