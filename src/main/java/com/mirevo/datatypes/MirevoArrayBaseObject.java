/*
 * Pairs an element type code with the Java array object that holds the elements. Both are stored
 * as given, so the array is shared with the caller, not copied.
 */
package com.mirevo.datatypes;

import com.mirevo.api.datatypes.Array;

/**
 * An Array held in memory: the elements' type and the Java array of them.
 */
public class MirevoArrayBaseObject implements Array {
    private final int baseType;
    private final Object array;

    public MirevoArrayBaseObject(int baseType, Object array) {
        this.baseType = baseType;
        this.array = array;
    }

    public int getBaseType() {
        return baseType;
    }

    public Object getArray() {
        return array;
    }
}
