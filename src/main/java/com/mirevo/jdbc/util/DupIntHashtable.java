/*
 * Stores key and value pairs in two parallel arrays in the order put, and every lookup scans all
 * stored pairs, so put, getAll and getKeys each take time in proportion to the number of pairs.
 * getAll and getKeys return a new IntCircle on each call, which the caller owns.
 */
package com.mirevo.jdbc.util;

/**
 * A map from int keys to int values in which a key may hold several values (and a value may be
 * held by several keys). Used to map the rows of one table to the matching rows of another.
 */
public class DupIntHashtable {
    private int[] keys;
    private int[] values;
    private int size;

    public DupIntHashtable(int capacity) {
        // At least one slot, so the doubling in put always grows the arrays.
        keys = new int[Math.max(1, capacity)];
        values = new int[keys.length];
    }

    /** Adds the pair; the same pair twice is kept once. */
    public void put(int key, int value) {
        for (int i = 0; i < size; i++) {
            // The whole table is scanned for an identical pair first, so putting (3, 7) twice
            // stores it once, while (3, 8) is added beside it.
            if (keys[i] == key && values[i] == value) {
                return;
            }
        }
        if (size == keys.length) {
            // Full arrays double in size, so a capacity of 4 grows to 8 on the fifth distinct
            // pair.
            int[] k = new int[size * 2];
            int[] v = new int[size * 2];
            System.arraycopy(keys, 0, k, 0, size);
            System.arraycopy(values, 0, v, 0, size);
            keys = k;
            values = v;
        }
        keys[size] = key;
        values[size++] = value;
    }

    /** Every value of the key, in the order put. */
    public IntCircle getAll(int key) {
        IntCircle res = new IntCircle();
        for (int i = 0; i < size; i++) {
            if (keys[i] == key) {
                res.addElement(values[i]);
            }
        }
        return res;
    }

    /** Every key holding the value, in the order put. */
    public IntCircle getKeys(int value) {
        IntCircle res = new IntCircle();
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                res.addElement(keys[i]);
            }
        }
        return res;
    }
}
