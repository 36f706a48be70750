/*
 * Subclasses jet.util.IntVector only to give it a name in this package, passing the initial
 * capacity straight through.
 */
package com.mirevo.dataservice.util;

/**
 * The data service's name for jet.util.IntVector, a growable array of ints.
 */
public class IntVector extends jet.util.IntVector {

    public IntVector(int initialCapacity) {
        super(initialCapacity);
    }

    public IntVector() {
        super();
    }
}
