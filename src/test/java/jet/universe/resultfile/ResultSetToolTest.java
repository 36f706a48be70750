package jet.universe.resultfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class ResultSetToolTest {

    @Test
    void resultSetSurvivesTheFileWithItsColumnsAndNulls() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:resultsettool", "SA", "");
                Statement st = c.createStatement()) {
            st.execute("CREATE TABLE T (ID INT, NAME VARCHAR(20), AMOUNT DECIMAL(8,2), D DATE, B VARBINARY(4))");
            st.execute("INSERT INTO T VALUES (1, 'a', 12.50, DATE '2020-02-29', X'0102')");
            st.execute("INSERT INTO T VALUES (2, NULL, NULL, NULL, NULL)");
            ResultSet rs = st.executeQuery("SELECT ID, NAME AS N, AMOUNT, D, B FROM T ORDER BY ID");
            ResultSetTool.writeResultSet(bytes, rs);
        }
        ResultSet back = new ResultSetTool().loadResultSet(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(5, back.getMetaData().getColumnCount());
        assertEquals("N", back.getMetaData().getColumnName(2));
        assertEquals(java.sql.Types.DECIMAL, back.getMetaData().getColumnType(3));
        assertTrue(back.next());
        assertEquals(1, back.getInt(1));
        assertEquals("a", back.getString("N"));
        assertEquals(new BigDecimal("12.50"), back.getBigDecimal(3));
        assertEquals(java.sql.Date.valueOf("2020-02-29"), back.getDate(4));
        assertArrayEquals(new byte[] { 1, 2 }, back.getBytes(5));
        assertTrue(back.next());
        assertNull(back.getString(2));
        assertTrue(back.wasNull());
        assertFalse(back.next());
    }
}
