/*
 * Unit tests for ChartDataFilter, which is built from a Vector of rule arrays and turns a number
 * or a text into a label. Each rule array is a rule kind constant followed by its argument. The
 * tests check three things: scale, number format and mapping rules combine in one label; a ranged
 * mapping picks its text by the position argument; and a logarithm scale reads axis positions as
 * powers of ten.
 */
package chart.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ChartDataFilterTest {

    /**
     * Copies the rule arrays into the raw Vector the constructor takes, keeping the order they
     * were passed in.
     */
    private static ChartDataFilter filter(Object[]... rules) {
        Vector v = new Vector();
        for (Object[] r : rules)
            v.add(r);
        return new ChartDataFilter(v);
    }

    @Test
    void scalesFormatsMapsAndCutsLabels() {
        ChartDataFilter f = filter(new Object[] {ChartDataFilter.SCALE, "Thousands"},
                new Object[] {ChartDataFilter.NUMBER, "0.0"},
                new Object[] {ChartDataFilter.MAPPING, "Suffix: K"});
        // Worked example: 12345 scaled to thousands is 12.345, the 0.0 pattern formats it as 12.3,
        // and the mapping appends K.
        assertEquals("12.3K", f.filter(12345));

        ChartDataFilter range = filter(new Object[] {ChartDataFilter.MAPPING, "{2}:{5}->mid"},
                new Object[] {ChartDataFilter.TEXT, "abc"});
        // The position 3 lies inside the 2 to 5 range of the mapping, so its text replaces the
        // value.
        assertEquals("mid", range.filter("x", 3));
        // Position 9 is outside the range, so no mapping text is used and the TEXT rule shortens
        // "long" to "lon".
        assertEquals("lon", range.filter("long", 9));
    }

    @Test
    void logarithmScaleWorksOnPowersOfTen() {
        ChartDataFilter f = filter(new Object[] {ChartDataFilter.SCALE, "Logarithm"});
        // init is called before the log scale is queried.
        f.init();
        assertTrue(f.isLogScale());
        // log10Scale of 1000 gives 3.
        assertEquals(3.0, f.log10Scale(1000).doubleValue(), 1e-9);
        // On a log axis the label of position 2 is the value 10^2.
        assertEquals("100", f.filter(2.0));
    }
}
