/*
 * Saves HSQLDB results of a table with a number, a text, a decimal, a date and bytes, plus a row
 * of nulls, to cached result files and reads them back with CachedQueryResult. assertRows holds
 * the shared checks: column count, the alias kept as column name, each value of the first row and
 * the null of the second. One test saves with saveResult and also runs main to get an HTML copy;
 * the other builds a file whose column part sits in a separate .desc file, and checks that a
 * missing file raises DSException with part message key 6904.
 */
package jet.universe.resultfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.dataengine.api.DSException;

class CachedQueryResultTest {

    /**
     * NAME is aliased N to check that the alias, not the column name, is kept; ORDER BY ID puts
     * the full row first and the null row second.
     */
    private static final String QUERY = "SELECT ID, NAME AS N, AMOUNT, D, B FROM T";

    @TempDir
    Path dir;

    /**
     * Runs once for the class; each test then opens its own connection to the same named in-memory
     * database.
     */
    @BeforeAll
    static void createTable() throws Exception {
        try (Connection c = open(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE T (ID INT, NAME VARCHAR(20), AMOUNT DECIMAL(8,2), D DATE, B VARBINARY(4))");
            st.execute("INSERT INTO T VALUES (1, 'a', 12.50, DATE '2020-02-29', X'0102')");
            st.execute("INSERT INTO T VALUES (2, NULL, NULL, NULL, NULL)");
        }
    }

    private static Connection open() throws Exception {
        return DriverManager.getConnection("jdbc:hsqldb:mem:cachedresult", "SA", "");
    }

    private static void assertRows(ResultSet back) throws Exception {
        assertEquals(5, back.getMetaData().getColumnCount());
        assertEquals("N", back.getMetaData().getColumnName(2));
        assertTrue(back.next());
        assertEquals(1, back.getInt(1));
        assertEquals("a", back.getString("N"));
        assertEquals(new BigDecimal("12.50"), back.getBigDecimal(3));
        assertEquals(java.sql.Date.valueOf("2020-02-29"), back.getDate(4));
        assertArrayEquals(new byte[] { 1, 2 }, back.getBytes(5));
        assertTrue(back.next());
        assertNull(back.getString(2));
        // wasNull is checked right after the getString that read the null cell.
        assertTrue(back.wasNull());
        assertFalse(back.next());
    }

    @Test
    void savedResultLoadsBackAndMainWritesItAsHtml() throws Exception {
        String file = dir.resolve("q.rst").toString();
        try (Connection c = open(); Statement st = c.createStatement()) {
            CachedQueryResult.saveResult(st.executeQuery(QUERY + " ORDER BY ID"), file);
        }
        assertRows(CachedQueryResult.loadResult(file));

        CachedQueryResult.main(new String[] { file });
        // main writes next to its input, with .html appended to the file name; the file is read as
        // ISO-8859-1.
        String html = new String(Files.readAllBytes(new File(file + ".html").toPath()), "ISO-8859-1");
        assertTrue(html.contains("<td>N</td>"), html);
        assertTrue(html.contains(">12.50<") && html.contains(">null<"), html);
    }

    @Test
    void fileWithoutHeaderIsReadThroughItsDescFile() throws Exception {
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        ByteArrayOutputStream columnsOnly = new ByteArrayOutputStream();
        try (Connection c = open(); Statement st = c.createStatement()) {
            ResultSetTool.writeResultSet(full, st.executeQuery(QUERY + " ORDER BY ID"));
            ResultSetTool.writeResultSet(columnsOnly, st.executeQuery(QUERY + " WHERE 1 = 0"));
        }
        // the rows follow the columns, and an empty result is the columns and one end flag
        byte[] all = full.toByteArray();
        // With columnsOnly of size n, the first n - 1 bytes of the full output are its column part
        // and the rest are the rows.
        int columns = columnsOnly.size() - 1;
        Path data = dir.resolve("old.dat");
        // The rows alone go to old.dat and the column part to old.dat.desc; loadResult gets the
        // same rows as from a file with its header.
        Files.write(data, Arrays.copyOfRange(all, columns, all.length));
        Files.write(dir.resolve("old.dat.desc"), Arrays.copyOf(all, columns));

        assertRows(CachedQueryResult.loadResult(data.toString()));

        DSException missing = assertThrows(DSException.class,
                () -> CachedQueryResult.loadResult(dir.resolve("none.rst").toString()));
        assertEquals(6904, missing.getPartMessKey());
    }
}
