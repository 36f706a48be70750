/*
 * Checks two utilities: a growable int list that sorts, intersects and merges, and a displayer
 * that prints a JDBC result set as an HTML table. The list test adds 70 values and reads them back
 * by index before comparing it with a second list. The displayer test fills an in-memory HSQLDB
 * table and searches the printed text.
 */
package jet.dataengine8.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.mirevo.dataservice.util.IntList;

import org.junit.jupiter.api.Test;

class IntListAndDisplayerTest {

    @Test
    void aBlockListSortsIntersectsAndMergesIntoNewLists() {
        // The list is built with argument 0 yet takes 70 values, so that argument does not cap the
        // size.
        Int2DimensionArrayList list = new Int2DimensionArrayList(0);
        for (int v : new int[] { 5, 1, 9, 1, 70, 33 }) {
            list.add(v);
        }
        for (int i = 0; i < 64; i++) {
            list.add(100 + i);
        }
        assertEquals(70, list.size());
        // Index 69 holds the last of the 64 values added in the loop: 100 + 63 = 163.
        assertEquals(163, list.get(69));

        // Only the first four entries are checked: the four smallest values, with both copies of 1
        // kept by sort.
        assertArrayEquals(new int[] { 1, 1, 5, 9 }, java.util.Arrays.copyOf(list.sort().getIntArray(), 4));

        Int2DimensionArrayList other = new Int2DimensionArrayList();
        for (int v : new int[] { 9, 1, 1, 200 }) {
            other.add(v);
        }
        // 1 occurs twice in both lists but only once in the result, and 5, 33, 70 and 200 are left
        // out.
        assertArrayEquals(new int[] { 1, 9 }, list.interSection(other).getIntArray(), "each common value once");

        IntList merged = list.merge(other);
        // merge adds only the values the list lacks: 9 and 1 are already present, so 70 + 1 for
        // 200 gives 71.
        assertEquals(71, merged.size(), "only 200 is new");
        assertEquals(200, merged.get(70));
        assertEquals(70, list.size(), "the list itself is unchanged");
    }

    @Test
    void aResultSetIsLaidOutAsAnHtmlTable() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:displayer", "SA", "")) {
            Statement st = c.createStatement();
            st.execute("CREATE TABLE t (id INT, name VARCHAR(10))");
            // The second row's NULL name must be laid out without an exception.
            st.execute("INSERT INTO t VALUES (1, 'Ann'), (2, NULL)");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The PrintStream flushes on its own, so out holds the text when it is read.
            ResultSetDisplayer.layoutResultSet(st.executeQuery("SELECT id, name FROM t ORDER BY id"), new PrintStream(out, true));
            String html = out.toString();
            assertTrue(html.contains("<table"), html);
            // HSQLDB stores the unquoted column name in upper case, so the header reads NAME.
            assertTrue(html.contains("NAME") && html.contains("Ann"), html);
        }
    }
}
