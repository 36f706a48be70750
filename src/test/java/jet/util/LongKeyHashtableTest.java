/*
 * Uses LongKeyHashtable as a map from long keys to values through growth past a capacity of 3,
 * replacement, removal, absent keys and refused null values, and checks that a clone stays
 * unchanged while the original is edited and cleared.
 */
package jet.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LongKeyHashtableTest {

  @Test
  void keepsValuesByLongKeyThroughGrowthAndRemoval() {
    LongKeyHashtable t = new LongKeyHashtable(3);
    for (long k = -50; k < 50; k++) {
      // Keys are multiples of 1000003 from -50 to 49, so 100 distinct keys, negative ones
      // included, must all survive the table growing from 3.
      assertNull(t.put(k * 1000003L, "v" + k));
    }
    assertEquals(100, t.size());
    assertEquals("v-7", t.get(-7 * 1000003L));
    assertEquals("v49", t.put(49 * 1000003L, "w"));
    assertEquals(100, t.size());
    assertEquals("v0", t.remove(0));
    assertNull(t.remove(0));
    assertFalse(t.containsKey(0));
    assertTrue(t.containsKey(Long.MIN_VALUE + 1) == false);
    assertTrue(t.contains("w"));
    assertThrows(NullPointerException.class, () -> t.put(1, null));
  }

  @Test
  void aCloneIsIndependent() {
    LongKeyHashtable t = new LongKeyHashtable();
    t.put(1, "a");
    t.put(104, "b"); // same bucket as 1 at capacity 103
    LongKeyHashtable c = (LongKeyHashtable) t.clone();
    t.put(104, "changed");
    t.remove(1);
    assertEquals("a", c.get(1));
    assertEquals("b", c.get(104));
    assertEquals(2, c.size());
    t.clear();
    assertEquals(0, t.size());
    assertEquals("b", c.get(104));
  }
}
