/*
 * Splits delivery rows by their bursting key and pairs each key with the recipient rows whose
 * column matches it. The rows helper turns a query into IRelationData by fetching its result set
 * into a Relation4ResultSetPool. Each key that has recipients becomes a DataBlockSet linked after
 * the head into a ring, with its rows spooled under a Burst directory. releaseDataBlock unlinks a
 * set by id, and close removes the directories.
 */
package jet.dataengine.api;

import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.RelationMetaDataFactory;
import com.mirevo.dataservice.relational.RelationOption;
import com.mirevo.dataservice.relational.swap.Relation4ResultSetPool;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import jet.connect.DbValue;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.report.bursting.JetRptBurstingSchema;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataBurstorTest {
    @TempDir
    File dir;

    private static IRelationData rows(Statement st, String sql) throws Exception {
        ResultSet rs = st.executeQuery(sql);
        // The metadata is taken from the open result set, before fetchData reads its rows.
        RelationMetaData meta = RelationMetaDataFactory.create("", rs, new AttributeContainer());
        QueryOption option = new QueryOption();
        option.setMaxRows(-1);
        option.setMaxDuration(-1);
        Relation4ResultSetPool pool = new Relation4ResultSetPool(null, null, null,
                new RelationOption(option, meta.getAttributes(), null), new DbValue[0], new FetchMessage());
        // All rows are fetched into the pool here, so the returned data no longer depends on the
        // result set.
        pool.fetchData(rs);
        return pool;
    }

    @Test
    void deliveryRowsAreSplitByRecipientKeyIntoFilesOfARing() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:databurstor", "SA", "")) {
            Statement st = c.createStatement();
            st.execute("CREATE TABLE sales (region VARCHAR(10), amount INT)");
            st.execute("INSERT INTO sales VALUES ('E', 1), ('E', 2), ('N', 3), ('W', 4)");
            st.execute("CREATE TABLE people (area VARCHAR(10), mail VARCHAR(30), folder VARCHAR(30))");
            // E has two recipients, one with a folder, W has one with mail only, and no row names
            // N.
            st.execute("INSERT INTO people VALUES ('E', 'ann@x', '/e'), ('W', 'bob@x', NULL), ('E', 'cy@x', NULL)");
            JetRptBurstingSchema schema = new JetRptBurstingSchema();
            // The names are upper case because HSQLDB stores unquoted identifiers that way.
            schema.burstingKeyColumns.add("REGION");
            schema.recipientColumns.add("AREA");
            // Recipient rows are turned into mail targets from MAIL and disk targets from FOLDER.
            schema.recipientMappingMail.set("MAIL");
            schema.recipientMappingDisk.set("FOLDER");

            DataBurstor burstor = new DataBurstor(1, dir.getAbsolutePath());
            // The head, with id -1 and no blocks, anchors the ring that burst fills.
            DataBlockSet head = new DataBlockSet(-1, null, new Recipient[0], new DataBlock[0]);
            burstor.burst(new IRelationData[] { rows(st, "SELECT region, amount FROM sales ORDER BY amount") },
                    new String[] { "Sales" }, rows(st, "SELECT area, mail, folder FROM people"), schema, head);

            DataBlockSet east = head.getNext();
            assertEquals(0, east.getId());
            assertEquals("E", east.getKeyStr());
            // The disk target comes first and then the mail targets; a NULL folder gives no disk
            // entry.
            assertEquals("Disk:/e Mail:ann@x Mail:cy@x", text(east.getRecipients()));
            ResultSet back = east.getDataBlocks()[0].createResultSet();
            StringBuffer amounts = new StringBuffer();
            while (back.next()) {
                amounts.append(back.getInt(2));
            }
            assertEquals("12", amounts.toString(), "N has no recipient and is dropped");
            DataBlockSet west = east.getNext();
            assertEquals("Mail:bob@x", text(west.getRecipients()));
            // The last set links back to the head, closing the ring.
            assertSame(head, west.getNext());
            File[] dirs = dir.listFiles((d, name) -> name.startsWith("Burst"));
            assertEquals(2, dirs.length, "one directory per file with maxFileNumber 1");

            burstor.releaseDataBlock(0);
            // Releasing id 0 unlinks the East set, so the head now points to West.
            assertSame(west, head.getNext());
            burstor.close();
            // close removes both Burst directories.
            assertFalse(dirs[0].exists() || dirs[1].exists());
        }
    }

    /**
     * Joins the recipients' text forms with single spaces.
     */
    private static String text(Recipient[] recipients) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < recipients.length; i++) {
            sb.append(i > 0 ? " " : "").append(recipients[i]);
        }
        return sb.toString();
    }
}
