/*
 * Keeps records in order: addRecord copies each record's cells into a fresh row in a SwapRowList,
 * which holds some pages in memory and sends the rest to a swap cache. A record's position is its
 * index plus one, and readRecord and the cursors use it. Writers call notifyAll after each add and
 * in finish, so a thread waiting on this object sees new records or the end. getRd copies the rows
 * into a RelationPool, and setFakeRecord places an all-NULL record after the last one.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine8.util.SwapRowList;

/**
 * A record buffer: addRecord keeps a copy of each record's values, numbered from 1 in the order
 * they came; cursors walk them by that position. getRd gives the records as relation data.
 */
public class DbBufferDataImpl implements JDbBufferData {

    private final RecordModelInfo modelInfo;

    private final RecordModel model;

    /**
     * Each element is a DbValue[] with one entry per model column; position p sits at index p - 1.
     */
    private final SwapRowList rows;

    private boolean finished;

    private RecordFake fakeRecord;

    /** pageSize records a page and fixedSize pages stay in memory, the other records go to the swap cache. */
    public DbBufferDataImpl(RecordModelInfo modelInfo, int pageSize, int fixedSize) {
        this(modelInfo, pageSize, fixedSize, false);
    }

    public DbBufferDataImpl(RecordModelInfo modelInfo, long pageSize, long fixedSize) {
        this(modelInfo, pageSize, fixedSize, false);
    }

    /** The same, with the swap cache zipped on disk when cacheZip is set. */
    public DbBufferDataImpl(RecordModelInfo modelInfo, long pageSize, long fixedSize, boolean cacheZip) {
        this.modelInfo = modelInfo;
        this.model = new RecordModel(modelInfo);
        this.rows = new SwapRowList(pageSize, fixedSize, cacheZip);
    }

    public JRecordModel getRecordModel() {
        return model;
    }

    /** Keeps a copy of the record's values and returns its position, counting from 1. */
    public synchronized int addRecord(JRecord record) throws DSException {
        // New DbValues are made from the column descriptions, so the stored row shares no cell
        // with the caller's record, which may be reused.
        DbValue[] row = new DbValue[model.countColumns()];
        for (int i = 0; i < row.length; i++) {
            row[i] = DbValue.makeDbValue(model.getColDesc(i));
            row[i].set(record.getCell(i));
        }
        rows.add(row);
        // Wakes threads waiting on this buffer's monitor for more records.
        notifyAll();
        // The size after the add is the new record's position: the third record returns 3.
        return rows.size();
    }

    public synchronized int getRecords() {
        return rows.size();
    }

    public int getcurrentEnd() {
        return getRecords();
    }

    /** Copies the values at the position (from 1) into the record's cells and its saved state. */
    synchronized void readRecord(int position, JRecord record) throws DSException {
        // Positions 0 and count + 1 raise DSException 6028, so the fake record's position can
        // never be read here.
        if (position < 1 || position > rows.size()) {
            throw new DSException(6028);
        }
        DbValue[] row = (DbValue[]) rows.get(position - 1);
        for (int i = 0; i < row.length; i++) {
            record.getCell(i).set(row[i]);
        }
        // update runs after every cell is set, so the state it saves matches the loaded values.
        record.setPosition(position);
        record.update();
    }

    public int getType() {
        // 1 marks this copying buffer; DbBufferDataRefImpl answers 0.
        return 1;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public JDbBufferCursor createCursor() throws DSException {
        return new DbBufferCursorImpl(this);
    }

    public JDbBufferWriteAbleCursor createWriteAbleCursor() throws DSException {
        return new WriteAbleCurosrImpl(this);
    }

    public synchronized void finish() {
        // Waiting threads wake to see that no more records will come.
        finished = true;
        notifyAll();
    }

    public synchronized void close() throws DSException {
        // After clearing, every readRecord call fails with 6028, because the size is 0.
        rows.clear();
    }

    /** The memory the swap cache of the records uses. */
    public DataCacheInfo getDataCacheInfo() {
        return rows.getDataCacheInfo();
    }

    /** The records as relation data: row n holds the values of the record at position n + 1. */
    public synchronized IRelationData getRd() throws DSException {
        RelationPool pool = new RelationPool("DbBufferData", MetaDataTool.convert2RelationMetaData(modelInfo));
        for (Object r : rows) {
            DbValue[] row = (DbValue[]) r;
            // Index 0 is left null, so values[n] is relation column n, counting from 1.
            Object[] values = new Object[row.length + 1];
            for (int i = 0; i < row.length; i++) {
                values[i + 1] = row[i].isNull() ? null : row[i].getObject();
            }
            pool.append(values);
        }
        // Closes the pool to appends once every row is in.
        pool.appendFinished();
        return pool;
    }

    /**
     * Makes the record that stands for the group when the source has no rows: every cell NULL,
     * placed after the last record.
     */
    public void setFakeRecord(DbBufferDataAdapterRelation source) {
        fakeRecord = new RecordFake(model);
        // One past the last record: with 10 records the fake record sits at 11.
        fakeRecord.setPosition(getRecords() + 1);
    }

    public JRecord getFakeRecord() {
        return fakeRecord;
    }
}
