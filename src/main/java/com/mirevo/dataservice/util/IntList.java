/*
 * Declares an int list whose sort, interSection and merge return new lists rather than changing
 * the list itself. IntArrayList is the array-backed implementation.
 */
package com.mirevo.dataservice.util;

/**
 * A list of ints (row IDs and the like), as java.util.List is for objects.
 */
public interface IntList extends Cloneable {

    boolean add(int value);

    /** Removes the value at the index and returns it. */
    int remove(int index);

    /** Removes the first occurrence of the value; returns its index, or -1. */
    int removeElement(int value);

    int get(int index);

    int size();

    boolean isEmpty();

    boolean contains(int value);

    int indexOf(int value);

    boolean addAll(IntList values);

    boolean addAll(int[] values);

    void clear();

    int[] getIntArray();

    /** A new list of the values in ascending order. */
    IntList sort();

    /** A new list of the values both lists hold. */
    IntList interSection(IntList other);

    /** A new list of the values either list holds. */
    IntList merge(IntList other);

    void trimToSize();

    /**
     * Declared here so a copy can be made through an IntList reference without casting to the
     * class.
     */
    Object clone();

    /** Releases what the list holds. */
    void close();
}
