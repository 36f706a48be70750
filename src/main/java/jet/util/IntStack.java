/*
 * Keeps ints in a growing array with the last pushed value on top, starting with ten slots.
 */
package jet.util;

/**
 * A stack of primitive ints.
 */
public class IntStack {
    private int[] items = new int[10];
    private int size;

    public void push(int value) {
        // A full array doubles, so the eleventh push grows it from 10 to 20 slots.
        if (size == items.length) {
            int[] old = items;
            items = new int[size * 2];
            System.arraycopy(old, 0, items, 0, size);
        }
        items[size++] = value;
    }

    /** Removes and returns the top value; an empty stack throws. */
    public int pop() {
        if (size == 0) {
            throw new java.util.EmptyStackException();
        }
        // Popped slots are not cleared. The next push simply overwrites them.
        return items[--size];
    }
}
