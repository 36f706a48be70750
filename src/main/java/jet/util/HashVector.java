/*
 * The inherited Vector methods all work on the keys, and every method that adds a key also puts
 * its value in the table, keeping both views in step. put and putAt change both views, remove
 * drops both, and removeElement touches only the order. All of these methods lock this object.
 */
package jet.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A hash table that keeps its keys in order: the Vector holds the keys (in insertion order, or
 * at the index given to putAt) and a Hashtable maps each key to its value. elements() and
 * elementAt() give the keys, Elements() and objAt() the values in key order.
 */
public class HashVector extends Vector {
    /**
     * Maps each key to its value. Keys that removeElement took out of the order are also kept
     * here.
     */
    private Hashtable table;

    public HashVector() {
        this(10);
    }

    public HashVector(int capacity) {
        super(capacity);
        table = new Hashtable(Math.max(capacity, 1));
    }

    public synchronized Object get(Object key) {
        return table.get(key);
    }

    public synchronized boolean containsKey(Object key) {
        return table.containsKey(key);
    }

    /** Puts the value under the key; a new key goes to the end. Returns the value replaced. */
    public synchronized Object put(Object key, Object value) {
        // A key already present keeps its place in the order, and only its value changes.
        if (!table.containsKey(key)) {
            super.addElement(key);
        }
        // A null key or value throws, since Hashtable allows neither.
        return table.put(key, value);
    }

    /** Puts the value under the key and moves the key to the given index. */
    public synchronized Object putAt(Object key, Object value, int index) {
        if (table.containsKey(key)) {
            super.removeElement(key);
        }
        // The index is clamped to 0 to size, so -3 inserts at the front and 99 at the end. An
        // existing key is removed first, which shifts later indexes down by one before the insert.
        super.insertElementAt(key, Math.min(Math.max(index, 0), elementCount));
        return table.put(key, value);
    }

    /** Removes the key and its value; true if the key was there. */
    public synchronized boolean remove(Object key) {
        // The result comes from the key order, so a key that is only in the table, after
        // removeElement, is dropped yet gives false.
        table.remove(key);
        return super.removeElement(key);
    }

    /**
     * Takes the key out of the key order only; its value stays in the table, so the key can be
     * put back in the order (addElement) and still read. remove drops both.
     */
    public synchronized boolean removeElement(Object key) {
        return super.removeElement(key);
    }

    public synchronized void removeAllElements() {
        table.clear();
        super.removeAllElements();
    }

    /**
     * Goes through removeAllElements so that both the table and the key order are emptied.
     */
    public void clear() {
        removeAllElements();
    }

    /** The keys in order. */
    public Enumeration keys() {
        return super.elements();
    }

    /** The values in key order. */
    public synchronized Enumeration Elements() {
        // Builds a snapshot under the lock, so later puts do not change the returned enumeration.
        Vector values = new Vector(elementCount);
        for (int i = 0; i < elementCount; i++) {
            values.addElement(table.get(elementData[i]));
        }
        return values.elements();
    }

    /** The value of the key at the index. */
    public synchronized Object objAt(int index) {
        // An index outside the key order throws from elementAt.
        return table.get(elementAt(index));
    }

    public synchronized Object clone() {
        // super.clone copies the key order. The table is cloned separately so that the two
        // HashVectors do not share mappings, though they still share the key and value objects.
        HashVector copy = (HashVector) super.clone();
        copy.table = (Hashtable) table.clone();
        return copy;
    }
}
