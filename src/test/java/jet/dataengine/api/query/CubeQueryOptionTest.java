/*
 * Checks the freeze rule of CubeQueryOption: after setCannotBeChange, setters throw a DSException
 * with key 1004. copy returns a changeable option that carries the earlier settings except
 * cacheZip.
 */
package jet.dataengine.api.query;

import static org.junit.jupiter.api.Assertions.*;

import jet.dataengine.api.DSException;

import org.junit.jupiter.api.Test;

class CubeQueryOptionTest {

    @Test
    void aFrozenOptionRefusesChangesAndItsCopyIsChangeable() throws DSException {
        CubeQueryOption option = new CubeQueryOption();
        option.setPushdownOrder(true);
        option.setMaxDuration(500);
        option.setMaxDuration(-1);
        assertEquals(500, option.getMaxDuration(), "a duration of -1 or below is ignored");
        option.setCacheZip(true);

        option.setCannotBeChange();
        assertEquals(1004, assertThrows(DSException.class, () -> option.setPushdownGroup(true)).getPartMessKey());
        assertEquals(1004, assertThrows(DSException.class, () -> option.setRecordsPerPage(10)).getPartMessKey());

        // Values set before the freeze carry over to the copy, and the copy starts out changeable
        // again.
        CubeQueryOption copy = option.copy();
        assertTrue(copy.isPushdownOrder());
        assertEquals(500, copy.getMaxDuration());
        assertFalse(copy.isCacheZip(), "the copy does not take cacheZip");
        copy.setPushdownGroup(true);
        assertTrue(copy.isPushdownGroup());
        // The copy holds the same error listener object as the frozen option, not a new one.
        assertSame(option.getErrorlisteners(), copy.getErrorlisteners());
    }

    @Test
    void theDefaultOptionIsFrozen() {
        // The shared defaultOption refuses changes from the start, even through setValueChange.
        assertFalse(CubeQueryOption.defaultOption.canBeChange());
        assertThrows(DSException.class, () -> CubeQueryOption.defaultOption.setValueChange(true));
    }
}
