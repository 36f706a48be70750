/*
 * Exercises three record buffers built over a relation pool. The first is an adapter that reads
 * relation rows as records with constant columns appended; the second is a writable buffer filled
 * record by record and read back both by cursor and as relation data; the third is a referencing
 * buffer that stores some columns itself and reads the rest from source rows by position.
 * Positions start at 1, and a record is reloaded by setPosition followed by refresh.
 */
package jet.dataengine8.dbbuffer;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Types;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import org.junit.jupiter.api.Test;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

class DbBufferDataTest {

    private static final DbColDesc[] COLS = { new DbColDesc("id", Types.INTEGER, 10, 0, 1),
        new DbColDesc("customer", Types.VARCHAR, 20, 0, 1), new DbColDesc("amount", Types.DECIMAL, 8, 2, 1) };

    private static IRelationData orders() throws DSException {
        RelationPool pool = new RelationPool("orders", MetaDataTool.ColDesc2RelationMetaData(COLS));
        // Each row is given as a leading null followed by the three column values; Bob's amount is
        // null so that isNull can be checked later.
        pool.append(new Object[] { null, 1, "Ann", new BigDecimal("10.50") });
        pool.append(new Object[] { null, 2, "Bob", null });
        pool.append(new Object[] { null, 3, "Ann", new BigDecimal("7.25") });
        // Ends appending before the pool is read.
        pool.appendFinished();
        return pool;
    }

    @Test
    void relationRowsBecomeRecordsWithTheConstantColumnsAppended() throws Exception {
        DbChar region = new DbChar(new DbColDesc("region", Types.VARCHAR, 10, 0, 1));
        region.set("North");
        DbBufferDataAdapterRelation data = new DbBufferDataAdapterRelation(orders(), true, new DbValue[] { region });
        // The three pool columns plus the one constant column make 4.
        assertEquals(4, data.getRecordModel().countColumns());

        JDbBufferCursor cursor = data.createCursor();
        assertEquals(3, cursor.size());
        JRecord record = cursor.createRecord();
        // nextRecord fills the record passed in; the first row is at position 1.
        cursor.nextRecord(record);
        assertEquals(1, record.getPosition());
        assertEquals("Ann", record.getCell("customer").getObject());
        // Cell index 3, one past the pool's columns at 0 to 2, is the appended constant.
        assertEquals("North", record.getCell(3).getObject());
        cursor.nextRecord(record);
        assertTrue(record.getCell("amount").isNull());
        cursor.nextRecord(record);
        // A fourth nextRecord over three rows throws DSException instead of returning quietly.
        assertThrows(DSException.class, () -> cursor.nextRecord(record));

        // a record set to a position reloads that row on refresh, as the burstor reads them
        record.setPosition(1);
        record.refresh();
        assertEquals(new BigDecimal("10.50"), record.getCell(2).getObject());
    }

    @Test
    void aWriteAbleCursorFillsABufferThatReadsBackAsRelationData() throws Exception {
        DbBufferDataImpl buffer = new DbBufferDataImpl(new RecordModelInfo(COLS), 0, 0);
        JDbBufferWriteAbleCursor writer = buffer.createWriteAbleCursor();
        JDbBufferCursor source = new DbBufferDataAdapterRelation(orders(), false, new DbValue[0]).createCursor();
        JRecord rec = source.createRecord();
        // Copies each source row: it positions and refreshes the record, and addRecord returns the
        // new row's position, which matches the source's because the buffer started empty.
        while (source.next()) {
            rec.setPosition(source.getPosition());
            rec.refresh();
            assertEquals(source.getPosition(), writer.addRecord(rec));
        }
        // The buffer is finished before any reader uses it.
        writer.finish();
        assertTrue(writer.finished());

        JDbBufferCursor cursor = buffer.createCursor();
        // last moves to row 3, whose id is 3.
        assertTrue(cursor.last());
        JRecord last = cursor.createRecord();
        last.setPosition(cursor.getPosition());
        last.refresh();
        assertEquals(3, last.getCell("id").getObject());

        var relation = buffer.getRd().createRelation();
        int n = 0;
        while (relation.next()) {
            n++;
            // getString uses 1-based columns, so column 2 is customer; only row 2 is Bob.
            assertEquals(n == 2 ? "Bob" : "Ann", relation.getString(2));
        }
        assertEquals(3, n);

        // After setFakeRecord(null), the fake record sits at position 4, one past the three stored
        // rows, with null cells.
        buffer.setFakeRecord(null);
        JRecord fake = buffer.getFakeRecord();
        assertEquals(4, fake.getPosition());
        assertTrue(fake.getCell(0).isNull());
    }

    @Test
    void aReferencingBufferReadsSharedColumnsFromTheSourceAndKeepsItsOwn() throws Exception {
        JDbBufferCursor source = new DbBufferDataAdapterRelation(orders(), false, new DbValue[0]).createCursor();
        // The buffer's own column groupNo comes first, and the shared customer and amount
        // descriptors are taken from COLS.
        DbColDesc[] cols = { new DbColDesc("groupNo", Types.INTEGER, 10, 0, 1), COLS[1], COLS[2] };
        DbBufferDataRefImpl groups = new DbBufferDataRefImpl(source, new RecordModelInfo(cols));
        JDbBufferWriteAbleCursor writer = groups.createWriteAbleCursor();
        JRecord rec = writer.createRecord();
        // Stored row 1 points to source row 3 with group number 30, and stored row 2 points to
        // source row 1 with group number 10.
        for (int pos : new int[] { 3, 1 }) {
            rec.setPosition(pos);
            ((jet.connect.DbInteger) rec.getCell(0)).set(pos * 10);
            writer.addRecord(rec, -1);
        }
        groups.setFakeRecord(null);
        // The fake record becomes stored row 3.
        writer.addRecord(groups.getFakeRecord(), -1);
        writer.finish();

        JDbBufferCursor cursor = groups.createCursor();
        JRecord r = cursor.createRecord();
        cursor.nextRecord(r);
        assertEquals(30, r.getCell(0).getObject());
        // Stored row 1 refers to source row 3, so amount is 7.25.
        assertEquals(new BigDecimal("7.25"), r.getCell("amount").getObject(), "read from source row 3");
        cursor.nextRecord(r);
        assertEquals("Ann", r.getCell(1).getObject());

        // the group number alone is written back to the stored row
        ((jet.connect.DbInteger) r.getCell(0)).set(99);
        // update(0) writes cell 0 back to stored row 2 only, so row 1 keeps 30 and row 2 now reads
        // 99.
        r.update(0);
        r.setPosition(1);
        r.refresh();
        assertEquals(30, r.getCell(0).getObject());
        r.setPosition(2);
        r.refresh();
        assertEquals(99, r.getCell(0).getObject());

        cursor.nextRecord(r);
        // Stored row 3 is the fake record, so its shared customer cell is null.
        assertTrue(r.getCell(1).isNull(), "the fake record has no source row");
    }
}
