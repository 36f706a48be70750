/*
 * Checks that Tools.toString writes arrays, nested and primitive ones too, element by element in
 * brackets with commas and no spaces. A Vector is not expanded and keeps its own "[a, b]" form,
 * and null prints as "null".
 */
package jet.rptservice.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ToolsTest {

    @Test
    void toStringExpandsNestedArraysButNotVectors() {
        assertEquals("[[null,RR],[iii,null],null]",
                Tools.toString(new String[][]{{null, "RR"}, {"iii", null}, null}));
        assertEquals("[[2,4,6],[1,3,5]]", Tools.toString(new int[][]{{2, 4, 6}, {1, 3, 5}}));
        Vector v = new Vector();
        v.add("aaa");
        v.add(null);
        assertEquals("[aaa, null]", Tools.toString(v));
        assertEquals("null", Tools.toString(null));
    }
}
