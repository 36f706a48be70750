/*
 * Wraps jet.util.IntKeyHashtable so that keys come back as this package's IntVector, copied one
 * element at a time from the parent's key vector.
 */
package com.mirevo.dataservice.util;

/**
 * The data service's name for jet.util.IntKeyHashtable, a table keyed by ints; its keys come as
 * this package's IntVector.
 */
public class IntKeyHashtable extends jet.util.IntKeyHashtable {

    public IntKeyHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    public IntKeyHashtable() {
        super();
    }

    public synchronized IntVector keys() {
        jet.util.IntVector all = super.keys();
        // At least one slot, even when the table is empty.
        IntVector keys = new IntVector(Math.max(all.size(), 1));
        for (int i = 0; i < all.size(); i++) {
            keys.addElement(all.elementAt(i));
        }
        return keys;
    }
}
