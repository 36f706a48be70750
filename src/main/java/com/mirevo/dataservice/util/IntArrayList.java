/*
 * Stores the values in values[0..size) and doubles the array when it is full. The array is never
 * shorter than one slot, so doubling always grows it. Removal shifts later values left, and
 * searching is linear. sort, interSection, merge and clone build new lists from a copied array and
 * leave this one unchanged.
 */
package com.mirevo.dataservice.util;

import java.util.Arrays;

/**
 * An IntList kept in one growable array.
 */
public class IntArrayList implements IntList {

    private int[] values;
    private int size;

    public IntArrayList() {
        this(16);
    }

    public IntArrayList(int capacity) {
        // A capacity of 0 or less still gives one slot, since add grows by doubling and 0 * 2
        // would stay 0.
        values = new int[Math.max(capacity, 1)];
    }

    public boolean add(int value) {
        if (size == values.length) {
            // For example, with capacity 16 the 17th add copies the values into an array of 32.
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
        return true;
    }

    public int remove(int index) {
        int old = get(index);
        // Shifts the tail left by one: with size 5 and index 1, values 2..4 move to 1..3. The get
        // call above checks the index first, so an out-of-range index throws before anything
        // moves.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        return old;
    }

    public int removeElement(int value) {
        int index = indexOf(value);
        if (index >= 0) {
            remove(index);
        }
        return index;
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + " of " + size);
        }
        return values[index];
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean addAll(IntList other) {
        return addAll(other.getIntArray());
    }

    public boolean addAll(int[] others) {
        for (int i = 0; i < others.length; i++) {
            add(others[i]);
        }
        return others.length > 0;
    }

    public void clear() {
        // Only resets the count; the array keeps its length and old values, which later adds
        // overwrite.
        size = 0;
    }

    public int[] getIntArray() {
        return Arrays.copyOf(values, size);
    }

    public IntList sort() {
        int[] sorted = getIntArray();
        Arrays.sort(sorted);
        IntArrayList list = new IntArrayList(sorted.length);
        list.addAll(sorted);
        return list;
    }

    public IntList interSection(IntList other) {
        IntArrayList list = new IntArrayList(size);
        for (int i = 0; i < size; i++) {
            // Keeps this list's order and drops duplicates: [3,1,3] against [1,3,5] gives [3,1].
            if (other.contains(values[i]) && !list.contains(values[i])) {
                list.add(values[i]);
            }
        }
        return list;
    }

    public IntList merge(IntList other) {
        IntArrayList list = new IntArrayList(size + other.size());
        // Duplicates already in this list stay, and only the other list's values not yet present
        // are appended: [1,1,2] merged with [2,3] gives [1,1,2,3].
        list.addAll(this);
        int[] others = other.getIntArray();
        for (int i = 0; i < others.length; i++) {
            if (!list.contains(others[i])) {
                list.add(others[i]);
            }
        }
        return list;
    }

    public void trimToSize() {
        // Keeps at least one slot, so a later add can still grow the array by doubling.
        values = Arrays.copyOf(values, Math.max(size, 1));
    }

    public Object clone() {
        IntArrayList copy = new IntArrayList(size);
        copy.addAll(getIntArray());
        return copy;
    }

    public void close() {
        values = new int[1];
        size = 0;
    }
}
