/*
 * A record buffer that refers to the records of another cursor. At construction each model column
 * is matched by name to the source model: matched columns are not stored, and the rest, the own
 * columns, are listed in relation2All. addRecord stores only the source record's position and the
 * own values, as Object arrays in a plain list. createPooledRecord describes those rows as a
 * relation with a row-id column first. Its cursors, DbBufferCursorRefImpl and WriteAbleCurosrRef,
 * read the referenced columns through getRefCursor.
 */
package jet.dataengine8.dbbuffer;

import java.util.ArrayList;
import java.util.List;

import com.mirevo.dataservice.relational.swap.PooledRecord;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * A record buffer over the records of another cursor: a column that the source has (by name)
 * is not stored but read from the source record, so a stored row keeps only the source
 * position (column 1, -1 for the fake record) and the columns of its own (columns 2 on).
 */
public class DbBufferDataRefImpl implements JDbBufferData {

    private final JDbBufferCursor refCursor;

    private final RecordModel model;

    /**
     * True where the source model has a column of the same name.
     */
    final boolean[] isRef;

    /** The source column (0-based) of a referenced column, the pooled column of an own one. */
    final int[] refIndex;

    /** The own columns, in pooled order. */
    final int[] relation2All;

    /**
     * Each element is an Object[]: index 0 unused, index 1 the source position, index 2 on the own
     * columns.
     */
    final List rows = new ArrayList();

    private boolean finished;

    private RecordFake fakeRecord;

    public DbBufferDataRefImpl(JDbBufferCursor refCursor, RecordModelInfo modelInfo) {
        this.refCursor = refCursor;
        this.model = new RecordModel(modelInfo);
        JRecordModel source = refCursor.getRecordModel();
        int n = model.countColumns();
        isRef = new boolean[n];
        refIndex = new int[n];
        // With model columns A, X, B, Y and a source that has A and B: isRef is true, false, true,
        // false; refIndex holds the source index of A, then 2, the source index of B, then 3;
        // relation2All is {1, 3}.
        List<Integer> own = new ArrayList<>();
        for (int col = 0; col < n; col++) {
            String name = model.getColDesc(col).getColName();
            // A column with no name is never referenced and always stored.
            int s = name == null ? -1 : source.indexOfCell(name);
            isRef[col] = s >= 0;
            if (isRef[col]) {
                refIndex[col] = s;
            } else {
                own.add(col);
                refIndex[col] = own.size() + 1;
            }
        }
        relation2All = own.stream().mapToInt(Integer::intValue).toArray();
    }

    JDbBufferCursor getRefCursor() {
        return refCursor;
    }

    /** A tuple over the stored rows: the source position, then the own columns. */
    PooledRecord createPooledRecord() throws DSException {
        DbColDesc[] cols = new DbColDesc[relation2All.length + 1];
        // The first pooled column holds the source position that addRecord stores at index 1.
        cols[0] = new DbColDesc("_RowID_", java.sql.Types.INTEGER, 10, 0, 1);
        for (int i = 0; i < relation2All.length; i++) {
            cols[i + 1] = model.getColDesc(relation2All[i]);
        }
        return new PooledRecord(MetaDataTool.ColDesc2RelationMetaData(cols), rows);
    }

    public JRecordModel getRecordModel() {
        return model;
    }

    public int addRecord(JRecord record) throws DSException {
        // Delegates with flip 0.
        return addRecord(record, 0);
    }

    /** Stores the record's source position and own columns; returns the number of records. */
    public synchronized int addRecord(JRecord record, int flip) throws DSException {
        // The length is the own columns plus 2, so each array index equals the 1-based pooled
        // column: X of the example sits at 2.
        Object[] row = new Object[relation2All.length + 2];
        // The source position; the fake record gives -1.
        row[1] = Integer.valueOf(record.getPosition());
        for (int i = 0; i < relation2All.length; i++) {
            jet.connect.DbValue v = record.getCell(relation2All[i]);
            // NULL cells are stored as Java null.
            row[i + 2] = v.isNull() ? null : v.getObject();
        }
        rows.add(row);
        // The new count, which is also the new record's position.
        return rows.size();
    }

    public synchronized int getRecords() {
        return rows.size();
    }

    public int getType() {
        return 0;
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public JDbBufferCursor createCursor() throws DSException {
        return new DbBufferCursorRefImpl(this);
    }

    public JDbBufferWriteAbleCursor createWriteAbleCursor() throws DSException {
        return new WriteAbleCurosrRef(this);
    }

    public synchronized void finish() {
        // Unlike DbBufferDataImpl.finish, this wakes no waiting thread.
        finished = true;
    }

    public synchronized void close() throws DSException {
        rows.clear();
    }

    /** Makes the record that stands for the group when the source has no rows: every cell NULL. */
    public void setFakeRecord(DbBufferDataAdapterRelation source) {
        fakeRecord = new RecordFake(model);
        // -1, the same marker addRecord stores for it as its source position, is not a real source
        // position.
        fakeRecord.setPosition(-1);
    }

    public JRecord getFakeRecord() {
        return fakeRecord;
    }
}
