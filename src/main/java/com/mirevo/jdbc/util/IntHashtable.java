/*
 * Keeps at most one value per key in two parallel arrays, in the order keys were first put, and
 * finds entries by linear scan; lookups by value scan the same arrays. Because get and getKey use
 * -1 for absence, a stored -1 value or key reads the same as a missing one.
 */
package com.mirevo.jdbc.util;

/**
 * A map from int keys to int values, one value a key. A missing key reads as -1. Keys are kept in
 * the order they were first put.
 */
public class IntHashtable {
    private int[] keys;
    private int[] values;
    private int size;

    public IntHashtable(int capacity) {
        // At least one slot, so the doubling in put always grows the arrays.
        keys = new int[Math.max(1, capacity)];
        values = new int[keys.length];
    }

    private int indexOfKey(int key) {
        for (int i = 0; i < size; i++) {
            if (keys[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the value under the key, replacing the key's value. */
    public void put(int key, int value) {
        int i = indexOfKey(key);
        // A new key is appended at the end, while an existing key keeps its place and gets only a
        // new value: put(1,5), put(2,6), put(1,9) leaves keys 1, 2 in that order, with 1 mapped to
        // 9.
        if (i < 0) {
            if (size == keys.length) {
                int[] k = new int[size * 2];
                int[] v = new int[size * 2];
                System.arraycopy(keys, 0, k, 0, size);
                System.arraycopy(values, 0, v, 0, size);
                keys = k;
                values = v;
            }
            i = size++;
            keys[i] = key;
        }
        values[i] = value;
    }

    /** The key's value, or -1. */
    public int get(int key) {
        int i = indexOfKey(key);
        return i < 0 ? -1 : values[i];
    }

    /** Whether some key has the value. */
    public boolean contains(int value) {
        // Answers through getKeys, so it scans every pair and builds the list of matching keys.
        return getKeys(value).size() > 0;
    }

    /** The first key that has the value, or -1. */
    public int getKey(int value) {
        // When several keys share the value, the one put earliest is returned.
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return keys[i];
            }
        }
        return -1;
    }

    /** Every key that has the value. */
    public IntCircle getKeys(int value) {
        IntCircle res = new IntCircle();
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                res.addElement(keys[i]);
            }
        }
        return res;
    }

    public int size() {
        return size;
    }
}
