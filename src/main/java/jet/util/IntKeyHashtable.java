/*
 * Maps int keys to values in chained buckets. A key's bucket is its value with the sign bit
 * cleared, modulo the table length. Once count reaches threshold, the next new key first grows the
 * table to 2n+1 buckets and relinks every node. Changes and lookups lock this object, while size
 * and isEmpty read count without locking.
 */
package jet.util;

import java.util.Vector;

/**
 * A hash table with primitive int keys.
 */
public class IntKeyHashtable {
    /**
     * One entry in a bucket's singly linked chain. New entries are pushed at the chain's head.
     */
    private static class Node {
        int key;
        Object value;
        Node next;
    }

    private Node table[];
    private int count;
    private int threshold;
    /**
     * At 0.75, a table of 11 buckets has a threshold of 8.
     */
    private final float loadFactor = 0.75F;

    public IntKeyHashtable(int initialCapacity) {
        // The capacity is kept at least 1 so that index() never takes a remainder by zero.
        table = new Node[Math.max(initialCapacity, 1)];
        threshold = (int) (table.length * loadFactor);
    }

    public IntKeyHashtable() {
        this(11);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    private int index(int key) {
        // Masking the sign bit keeps negative keys in range: -1 becomes 2147483647, which modulo
        // 11 gives bucket 1.
        return (key & 0x7fffffff) % table.length;
    }

    public synchronized boolean containsKey(int key) {
        for (Node e = table[index(key)]; e != null; e = e.next) {
            if (e.key == key) {
                return true;
            }
        }
        return false;
    }

    public synchronized Object get(int key) {
        for (Node e = table[index(key)]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    private void rehash() {
        Node[] oldTable = table;
        // 11 buckets grow to 23 with a threshold of 17.
        table = new Node[oldTable.length * 2 + 1];
        threshold = (int) (table.length * loadFactor);
        for (int i = 0; i < oldTable.length; i++) {
            // Each existing node is relinked into its new bucket without allocating, so chains may
            // come out in reverse order.
            for (Node old = oldTable[i]; old != null;) {
                Node e = old;
                old = old.next;
                int index = index(e.key);
                e.next = table[index];
                table[index] = e;
            }
        }
    }

    /** Puts the value (not null) under the key; returns the value replaced, or null. */
    public synchronized Object put(int key, Object value) {
        // Nulls are refused so that a null from get, put or remove always means there was no
        // entry.
        if (value == null) {
            throw new NullPointerException();
        }
        for (Node e = table[index(key)]; e != null; e = e.next) {
            if (e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        // The check runs before inserting, so the ninth new key in a table of 11 triggers the
        // growth.
        if (count >= threshold) {
            rehash();
        }
        // The bucket is computed again because rehash may have changed the table length.
        int index = index(key);
        Node e = new Node();
        e.key = key;
        e.value = value;
        e.next = table[index];
        table[index] = e;
        count++;
        return null;
    }

    public synchronized Object remove(int key) {
        int index = index(key);
        // prev tracks the node before e, so a match can be unlinked from the middle of the chain
        // or from its head.
        for (Node e = table[index], prev = null; e != null; prev = e, e = e.next) {
            if (e.key == key) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    table[index] = e.next;
                }
                count--;
                return e.value;
            }
        }
        return null;
    }

    public synchronized void clear() {
        for (int i = table.length; --i >= 0;) {
            table[i] = null;
        }
        count = 0;
    }

    /** The keys. */
    public synchronized IntVector keys() {
        // Keys come out in bucket order, not insertion order, and so do the values of elements().
        IntVector keys = new IntVector(Math.max(count, 1));
        for (int i = 0; i < table.length; i++) {
            for (Node e = table[i]; e != null; e = e.next) {
                keys.addElement(e.key);
            }
        }
        return keys;
    }

    /** The values. */
    public synchronized Vector elements() {
        Vector values = new Vector(count);
        for (int i = 0; i < table.length; i++) {
            for (Node e = table[i]; e != null; e = e.next) {
                values.addElement(e.value);
            }
        }
        return values;
    }
}
