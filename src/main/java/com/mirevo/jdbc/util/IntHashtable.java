package com.mirevo.jdbc.util;

/**
 * A map from int keys to int values, one value a key. A missing key reads as -1. Keys are kept in
 * the order they were first put.
 */
public class IntHashtable {
    private final IntCircle keys;
    private final IntCircle values;

    public IntHashtable(int capacity) {
        keys = new IntCircle(capacity);
        values = new IntCircle(capacity);
    }

    private int indexOfKey(int key) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.elementAt(i) == key) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the value under the key, replacing the key's value. */
    public void put(int key, int value) {
        int i = indexOfKey(key);
        if (i >= 0) {
            keys.removeElement(key);
            IntCircle rest = new IntCircle(values.size());
            for (int j = 0; j < values.size(); j++) {
                if (j != i) {
                    rest.addElement(values.elementAt(j));
                }
            }
            values.reStart();
            while (values.size() > 0) {
                values.removeElement(values.elementAt(0));
            }
            for (int j = 0; j < rest.size(); j++) {
                values.addElement(rest.elementAt(j));
            }
        }
        keys.addElement(key);
        values.addElement(value);
    }

    /** The key's value, or -1. */
    public int get(int key) {
        int i = indexOfKey(key);
        return i < 0 ? -1 : values.elementAt(i);
    }

    /** Whether some key has the value. */
    public boolean contains(int value) {
        return values.contains(value);
    }

    /** The first key that has the value, or -1. */
    public int getKey(int value) {
        for (int i = 0; i < values.size(); i++) {
            if (values.elementAt(i) == value) {
                return keys.elementAt(i);
            }
        }
        return -1;
    }

    /** Every key that has the value. */
    public IntCircle getKeys(int value) {
        IntCircle res = new IntCircle();
        for (int i = 0; i < values.size(); i++) {
            if (values.elementAt(i) == value) {
                res.addElement(keys.elementAt(i));
            }
        }
        return res;
    }

    public int size() {
        return keys.size();
    }
}
