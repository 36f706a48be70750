/*
 * Builds a one-column sort block by inserting each single-character key at the slot findPosition
 * returns, then reads the keys back in slot order, so "B", "A", "C" must come out as "ABC"
 * ascending and "CBA" descending.
 */
package jet.dataengine.api.group;

import static org.junit.jupiter.api.Assertions.*;

import jet.connect.DbChar;
import jet.connect.DbValue;

import org.junit.jupiter.api.Test;

/** Keys placed in a sort block where findPosition puts them, ascending and descending. */
class SortBlockTest {

    private static String sorted(boolean descending, String... values) {
        SortBlock block = new SortBlock(new boolean[] {descending});
        for (String v : values) {
            Key key = new Key(new DbValue[] {new DbChar(v)});
            // An empty block skips findPosition and takes its first key at slot 0.
            block.insert(key, block.size == 0 ? 0 : block.findPosition(key));
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < block.size; i++)
            out.append(block.keys[i].values[0]);
        return out.toString();
    }

    @Test
    void keysComeOutInTheRequestedOrder() {
        assertEquals("ABC", sorted(false, "B", "A", "C"));
        assertEquals("CBA", sorted(true, "B", "A", "C"));
    }
}
