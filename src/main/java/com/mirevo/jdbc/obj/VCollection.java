/*
 * Adapts a Vector to JCollection by index; each iterator keeps its own position and rereads the
 * vector's size on every hasNext, so elements added during a walk are still reached.
 */
package com.mirevo.jdbc.obj;

import java.util.Vector;

/**
 * A Vector read as a JCollection.
 */
public class VCollection implements JCollection {
    private final Vector vector;

    public VCollection(Vector vector) {
        if (vector == null) {
            throw new NullPointerException();
        }
        this.vector = vector;
    }

    public int size() {
        return vector.size();
    }

    public JIterator getIterator() {
        return new JIterator() {
            // Position of the next element; next reads it and then moves on.
            int i = 0;

            public boolean hasNext() {
                return i < vector.size();
            }

            public Object next() {
                return vector.elementAt(i++);
            }
        };
    }
}
