/*
 * Spools a query's rows into a DataBlock file, reads them back through createResultSet, and then
 * closes the block through a one-block DataBlockSet, which deletes the file.
 */
package jet.dataengine.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataBlockTest {
    @TempDir
    File dir;

    @Test
    void aResultSetIsSpooledToAFileAndReadBackUntilTheBlockIsClosed() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:datablock", "SA", "")) {
            Statement st = c.createStatement();
            st.execute("CREATE TABLE orders (id INT, customer VARCHAR(20), amount DECIMAL(8,2))");
            // Bob's NULL amount still makes a row, so three rows come back.
            st.execute("INSERT INTO orders VALUES (1, 'Ann', 10.50), (2, 'Bob', NULL), (3, 'Ann', 7.25)");
            ResultSet rs = st.executeQuery("SELECT id, customer, amount FROM orders ORDER BY id");

            File file = new File(dir, "Share0.dat");
            DataBlock block = new DataBlock(rs, "orders", file);
            assertTrue(file.length() > 0);
            assertEquals("orders", block.getDataSetName());

            ResultSet back = block.createResultSet();
            assertEquals(3, back.getMetaData().getColumnCount());
            int rows = 0;
            StringBuffer customers = new StringBuffer();
            while (back.next()) {
                rows++;
                customers.append(back.getString(2));
            }
            assertEquals(3, rows);
            assertEquals("AnnBobAnn", customers.toString());

            DataBlockSet set = new DataBlockSet(0, null, new Recipient[0], new DataBlock[] { block });
            // A single set is linked to itself, forming a ring of one.
            set.setNext(set);
            assertSame(set, set.getNext(), "a single set links back to itself");
            set.close();
            assertFalse(file.exists(), "closing the set deletes the spooled file");
            // A second close on the already closed set does not throw.
            set.close();
        }
    }
}
