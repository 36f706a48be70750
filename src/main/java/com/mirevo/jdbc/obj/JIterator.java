/*
 * A read-only walk over a JCollection: check hasNext, then call next.
 */
package com.mirevo.jdbc.obj;

/**
 * Walks the elements of a JCollection.
 */
public interface JIterator {
    boolean hasNext();

    Object next();
}
