/*
 * Checks that indexOf, lastIndexOf and contains match doubles such as 1E10 and -1E10 that lie
 * outside the int range, finding the first and last of two equal entries.
 */
package jet.dataengine8.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DoubleArrayListTest {

    @Test
    void aValueBeyondTheIntRangeIsFound() {
        DoubleArrayList list = new DoubleArrayList();
        list.add(1.5);
        list.add(1E10);
        list.add(-1E10);
        list.add(1E10);
        assertEquals(1, list.indexOf(1E10));
        assertEquals(3, list.lastIndexOf(1E10));
        assertTrue(list.contains(-1E10));
        assertFalse(list.contains(2E10));
    }
}
