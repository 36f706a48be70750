/*
 * A growable int array with a single read cursor shared by first, next, hasNext and reStart, so
 * two readers of one IntCircle move the same position. The usual walk is first(), then next()
 * while hasNext() is true. removeElement shifts later elements left and pulls the cursor back when
 * needed, so the element it pointed at is still the next one read.
 */
package com.mirevo.jdbc.util;

/**
 * A list of ints with a read cursor: first() reads the first element and leaves the cursor after
 * it, next() reads on, hasNext() tells whether elements are left, reStart() moves the cursor back
 * to the first element.
 */
public class IntCircle {
    private int[] data;
    private int size;
    private int cursor;

    public IntCircle() {
        this(4);
    }

    public IntCircle(int capacity) {
        // At least one slot, so the doubling in addElement always grows the array.
        data = new int[Math.max(1, capacity)];
    }

    public void addElement(int value) {
        if (size == data.length) {
            int[] d = new int[size * 2];
            System.arraycopy(data, 0, d, 0, size);
            data = d;
        }
        data[size++] = value;
    }

    /** Removes the first occurrence of the value; the cursor keeps its element. */
    public boolean removeElement(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                System.arraycopy(data, i + 1, data, i, size - i - 1);
                size--;
                // Elements 5, 6, 7 with the cursor at 2 (next is 7): removing 5 leaves 6, 7 and
                // moves the cursor to 1, still pointing at 7.
                if (cursor > i) {
                    cursor--;
                }
                return true;
            }
        }
        return false;
    }

    public boolean contains(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return true;
            }
        }
        return false;
    }

    public int elementAt(int index) {
        // Only the upper bound is checked here; a negative index fails on the array itself.
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return data[index];
    }

    public int size() {
        return size;
    }

    /** The first element, or -1 when empty; the cursor moves after it. */
    public int first() {
        // -1 also comes back when -1 is the first element, so size() tells the two cases apart.
        cursor = size > 0 ? 1 : 0;
        return size > 0 ? data[0] : -1;
    }

    public boolean hasNext() {
        return cursor < size;
    }

    /**
     * Throws once the cursor passes the last element, so check hasNext first.
     */
    public int next() {
        return elementAt(cursor++);
    }

    public void reStart() {
        cursor = 0;
    }
}
