/*
 * Checks that getFullString expands an @ formula reference into its text, while an @ parameter
 * reference later in the same string is kept as written.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import static org.junit.jupiter.api.Assertions.*;

import jet.TestReports;

import org.junit.jupiter.api.Test;

class ParseParametersForQueryTest {

    @Test
    void aFormulaStaysExpandedWhenAParameterFollowsIt() throws Exception {
        TestReports t = TestReports.create();
        ParseParametersForQuery parser = new ParseParametersForQuery(t.universe, TestReports.DATA_SOURCE, TestReports.QUERY);
        String sql = parser.getFullString("SELECT @" + TestReports.SUM_AMOUNT + " FROM CUSTOMERS WHERE REGION = @"
                + TestReports.PARAM);
        assertFalse(sql.contains("@" + TestReports.SUM_AMOUNT), sql);
        // The tail must survive unchanged, so expanding the formula must not disturb the parameter
        // that follows it.
        assertTrue(sql.endsWith(" FROM CUSTOMERS WHERE REGION = @" + TestReports.PARAM), sql);
    }
}
