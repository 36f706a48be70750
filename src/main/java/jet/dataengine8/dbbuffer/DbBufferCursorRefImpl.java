/*
 * A cursor over a DbBufferDataRefImpl, whose records take some columns from another cursor. Its
 * navigation matches DbBufferCursorImpl: positions count from 1, with 0 before the first record
 * and size plus 1 after the last, and size is asked of the buffer on every call. Records from
 * createRecord are DbBufferRecordRef objects that read through this cursor's getRefCursor,
 * getIsRef, getRefIndex and getRelation2All. nextRecord sets a record's position and refreshes it.
 * Cache information comes from the source cursor rather than from this buffer.
 */
package jet.dataengine8.dbbuffer;

import java.sql.SQLException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * A cursor over a referencing record buffer. Positions count from 1 and stand for stored row
 * position - 1; its records read their referenced columns from the source cursor.
 */
public class DbBufferCursorRefImpl implements JDbBufferCursor {

    protected DbBufferDataRefImpl implBufferData;

    /**
     * Taken from the buffer once, in the constructor, so it stays fixed for the life of this
     * cursor.
     */
    private final JDbBufferCursor refCursor;

    private int position;

    private int id;

    DbBufferCursorRefImpl(DbBufferDataRefImpl bufferData) throws DSException {
        this.implBufferData = bufferData;
        this.refCursor = bufferData.getRefCursor();
    }

    JDbBufferCursor getRefCursor() {
        return refCursor;
    }

    /**
     * Each of these package methods returns the buffer's own array, not a copy.
     */
    boolean[] getIsRef() {
        return implBufferData.isRef;
    }

    int[] getRefIndex() {
        return implBufferData.refIndex;
    }

    int[] getRelation2All() {
        return implBufferData.relation2All;
    }

    /** The stored row of a position. */
    int toRowID(int position) {
        // Position 1 is row 0, and position 5 is row 4.
        return position - 1;
    }

    /**
     * The inverse of toRowID: row 0 gives position 1.
     */
    public int getPosition(int rowID) throws DSException {
        return rowID + 1;
    }

    public int size() throws DSException {
        return implBufferData.getRecords();
    }

    public boolean previous() throws DSException {
        if (position > 0) {
            position--;
        }
        return position > 0;
    }

    public boolean next() throws DSException {
        // With size 2, position 2 becomes 3 and returns false, and later calls stay at 3 unless
        // the buffer grows.
        if (position <= size()) {
            position++;
        }
        return position <= size();
    }

    public void beforeFirst() throws DSException {
        position = 0;
    }

    public boolean isBeforeFirst() throws DSException {
        return position == 0 && size() > 0;
    }

    public void afterLast() throws DSException {
        position = size() + 1;
    }

    public boolean isAfterLast() throws DSException {
        return position > size() && size() > 0;
    }

    public boolean first() throws DSException {
        position = 1;
        return size() > 0;
    }

    public boolean isFirst() throws DSException {
        return position == 1 && size() > 0;
    }

    public boolean last() throws DSException {
        // On an empty buffer this sets 0 and returns false.
        position = size();
        return position > 0;
    }

    public boolean isLast() throws DSException {
        return position > 0 && position == size();
    }

    public void close() throws DSException {
    }

    public void setPosition(int position) throws DSException {
        // Stores the value with no range check.
        this.position = position;
    }

    public int getPosition() throws DSException {
        return position;
    }

    public JRecordModel getRecordModel() {
        return implBufferData.getRecordModel();
    }

    public JRecord createRecord() throws DSException {
        // Every call makes a new pooled record, so records never share storage.
        return new DbBufferRecordRef(implBufferData.createPooledRecord(), this);
    }

    /** Moves to the next record and loads it into the given record; DSException 6028 past the end. */
    public void nextRecord(JRecord record) throws DSException {
        if (!next()) {
            throw new DSException(6028);
        }
        // The position must be set before refresh, because refresh reads at the record's own
        // position and not at the cursor's.
        record.setPosition(position);
        record.refresh();
    }

    public boolean isFastPass() {
        return false;
    }

    public boolean finished() throws DSException {
        return implBufferData.isFinished();
    }

    public int getCurrentEnd() {
        // The same count as size, without the checked exception.
        return implBufferData.getRecords();
    }

    public void setID(int id) {
        this.id = id;
    }

    public String toString() {
        return super.toString() + "@" + id;
    }

    /** 1 when the buffer holds no record, else 0. */
    public int isNoRecord() throws SQLException, DSException {
        return size() == 0 ? 1 : 0;
    }

    /** What the buffer of the referenced records uses. */
    public DataCacheInfo getDataCacheInfo() {
        return refCursor.getDataCacheInfo();
    }
}
