/*
 * Checks PatternTool.isValidPattern. A pattern passes for a date, time or timestamp type code only
 * when it uses that type's letters. Quoted text may hold any letters, and any other type code is
 * accepted unchecked.
 */
package jet.dataengine.api.datasource.xml;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PatternToolTest {
    /**
     * These are the type codes passed as the third argument; the 12 in the first test is none of
     * them.
     */
    private static final int DATE = 91, TIME = 92, TIMESTAMP = 93;

    @Test
    void eachDateTimeTypeAllowsOnlyItsOwnPatternLetters() {
        assertTrue(PatternTool.isValidPattern("yyyy-MM-dd", 1, DATE));
        assertFalse(PatternTool.isValidPattern("yyyy-MM-dd HH", 1, DATE));
        assertTrue(PatternTool.isValidPattern("HH:mm:ss", 1, TIME));
        assertFalse(PatternTool.isValidPattern("yyyy", 1, TIME));
        assertTrue(PatternTool.isValidPattern("yyyy-MM-dd HH:mm:ss.SSS", 1, TIMESTAMP));
        assertTrue(PatternTool.isValidPattern("anything", 1, 12), "other data types are not checked");
    }

    @Test
    void quotedTextIsFreeButAQuoteMustBeClosed() {
        assertTrue(PatternTool.isValidPattern("HH 'o''clock' mm", 1, TIME));
        // The doubled quote is accepted with no closing quote after it, unlike the single open
        // quote in the next line.
        assertTrue(PatternTool.isValidPattern("hh''mm", 1, TIME));
        assertFalse(PatternTool.isValidPattern("HH'h", 1, TIME));
    }
}
