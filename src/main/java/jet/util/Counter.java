/*
 * Mutable integer count that starts at 0 and grows by one on each increase call.
 */
package jet.util;

/**
 * A count that can be passed around and increased.
 */
public class Counter {
    private int count;

    public void increase() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
