/*
 * Hash table keyed by primitive long, with buckets chained through LongKeyHashNode and the lookup
 * and update methods synchronized. A key's bucket is the key with its sign bit cleared, modulo the
 * table length. put rehashes when the count reaches threshold (capacity times load factor),
 * growing to twice the capacity plus one, then retries. Null values are rejected, so a null from
 * get or remove means the key is absent.
 */
package jet.util;

public class LongKeyHashtable {
    private transient LongKeyHashNode table[];
    private transient int count;
    private int threshold;
    private float loadFactor;

    public LongKeyHashtable(int initialCapacity, float loadFactor) {
        if(initialCapacity <= 0 || loadFactor <= 0.0) {
            throw new IllegalArgumentException();
        }
        else {
            this.loadFactor = loadFactor;
            table = new LongKeyHashNode[initialCapacity];
            // With the defaults, 103 × 0.618 = 63.65, truncated to 63 entries before the first
            // growth.
            threshold = (int)(initialCapacity * loadFactor);
            return;
        }
    }

    public LongKeyHashtable(int initialCapacity) {
        this(initialCapacity, 0.618F);
    }

    public LongKeyHashtable() {
        this(103, 0.618F);
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public synchronized boolean contains(Object value) {
        if(value == null) {
            throw new NullPointerException();
        }
        for(int i = 0; i < table.length; i++) {
            for(LongKeyHashNode e = table[i]; e != null;e = e.next) {
                if(e.value.equals(value)) {
                    return true;
                }
            }
        }

        return false;
    }

    public synchronized boolean containsKey(long key) {
        // Clearing the sign bit keeps negative keys non-negative. With 103 buckets, keys 5 and 108
        // share bucket 5.
        int index = (int)((key & 0x7fffffffffffffffL)% (long)table.length);
        for(LongKeyHashNode e = table[index]; e != null; e = e.next) {
            if(e.key == key) {
                return true;
            }
        }

        return false;
    }

    public synchronized Object get(long key) {
        int index = (int)((key & 0x7fffffffffffffffL)% (long)table.length);
        for(LongKeyHashNode e = table[index]; e != null; e = e.next) {
            if(e.key == key) {
               return e.value;
            }
        }

        return null;
    }

    protected void rehash() {
        int oldCapacity = table.length;
        LongKeyHashNode[] oldTable = table;
        // 103 buckets grow to 207.
        int newCapacity = (oldCapacity * 2) + 1;
        LongKeyHashNode[] newTable = new LongKeyHashNode[newCapacity];
        threshold = (int)(newCapacity * loadFactor);
        table = newTable;
        for(int i = 0; i < oldCapacity; i++) {
            for(LongKeyHashNode oldEntry = oldTable[i];oldEntry != null;) {
                LongKeyHashNode e = oldEntry;
                oldEntry = oldEntry.next;

                int index = (int)((e.key & 0x7fffffffffffffffL) % newCapacity);
                // Existing nodes are relinked at the head of their new bucket, so chain order is
                // not preserved.
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    public synchronized Object put(long key, Object value) {
        if(value == null) {
            throw new NullPointerException();
        }
        int index = (int)((key & 0x7fffffffffffffffL)% (long)table.length);
        for(LongKeyHashNode e = table[index];e != null; e = e.next) {
            if(e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // Only a new key reaches this test, so replacing a value never grows the table. The
        // recursive call recomputes the index for the larger table.
        if(count >= threshold) {
            rehash();
            return put(key, value);
        }
        LongKeyHashNode e = new LongKeyHashNode();

        e.key = key;
        e.value = value;
        e.next = table[index];
        table[index] = e;
        count++;
        return null;
    }

    public synchronized Object remove(long key) {
        int index = (int)((key & 0x7fffffffffffffffL)% (long)table.length);
        LongKeyHashNode e = table[index];

        for(LongKeyHashNode prev = null; e != null;e = e.next) {
            if(e.key == key) {
                if(prev != null) {
                    prev.next = e.next;
                }
                else {
                    table[index] = e.next;
                }
                count--;

                return e.value;
            }
            prev = e;
        }

        return null;
    }

    public synchronized void clear() {
        for(int i = table.length; --i >= 0;) {
            table[i] = null;
        }
        count = 0;
    }

    public synchronized Object clone() {
        // The new table's threshold comes from the constructor with the same length and load
        // factor. Each bucket's head node is copied with the node's own clone.
        LongKeyHashtable t = new LongKeyHashtable(table.length, loadFactor);
        for(int i = 0; i < table.length; i++) {
            t.table[i] = table[i] == null ? null : (LongKeyHashNode)table[i].clone();
        }
        t.count = count;
        return t;
    }
}
