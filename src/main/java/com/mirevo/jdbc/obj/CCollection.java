/*
 * Adapts a java.util.Collection to JCollection; each getIterator call starts a fresh iterator of
 * the wrapped collection, so changes made during a walk behave as that collection's own iterator
 * makes them.
 */
package com.mirevo.jdbc.obj;

import java.util.Collection;
import java.util.Iterator;

/**
 * A java.util.Collection read as a JCollection.
 */
public class CCollection implements JCollection {
    private final Collection collection;

    public CCollection(Collection collection) {
        // Rejected at once, so a missing collection shows up here rather than on the first size or
        // iterator call.
        if (collection == null) {
            throw new NullPointerException();
        }
        this.collection = collection;
    }

    public int size() {
        return collection.size();
    }

    public JIterator getIterator() {
        final Iterator it = collection.iterator();
        return new JIterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                return it.next();
            }
        };
    }
}
