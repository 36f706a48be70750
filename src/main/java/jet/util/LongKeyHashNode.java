/*
 * One node of a singly linked bucket chain in LongKeyHashtable, holding a long key and its value.
 */
package jet.util;

/**
 * An entry of LongKeyHashtable: its key, its value and the next entry of its bucket.
 */
class LongKeyHashNode implements Cloneable {
    long key;
    Object value;
    LongKeyHashNode next;

    /** Copies the entry and the rest of its bucket's chain. */
    protected Object clone() {
        LongKeyHashNode e = new LongKeyHashNode();
        e.key = key;
        e.value = value;
        // The recursion copies every node down the chain, but the values themselves are shared
        // with the original nodes.
        e.next = next == null ? null : (LongKeyHashNode) next.clone();
        return e;
    }
}
