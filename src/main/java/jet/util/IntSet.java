/*
 * Stores ints as keys of an IntKeyHashtable, each with the same Boolean.TRUE marker, so membership
 * is a key lookup.
 */
package jet.util;

/**
 * A set of primitive ints.
 */
public class IntSet {
    private final IntKeyHashtable table = new IntKeyHashtable();

    /** Adds the value; false if it was there already. */
    public boolean add(int value) {
        // put returns null only when the key is new, which makes add report whether the value was
        // absent.
        return table.put(value, Boolean.TRUE) == null;
    }

    public boolean contains(int value) {
        return table.containsKey(value);
    }
}
