/*
 * A forward and backward cursor over a DbBufferDataImpl. It keeps only an integer position and
 * asks the buffer for its record count on every call, so a buffer that grows while being read
 * extends the range the cursor can reach. Navigation methods move the position and report whether
 * it lands on a record. nextRecord and the records from createRecord read values out of the buffer
 * by that position. createRecord also fills group columns through the record model's Groupable.
 */
package jet.dataengine8.dbbuffer;

import java.sql.SQLException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * A cursor over a record buffer. Positions count from 1; 0 is before the first record and
 * size + 1 after the last. A record from createRecord reloads the values at its position on
 * refresh.
 */
public class DbBufferCursorImpl implements JDbBufferCursor {

    /**
     * The buffer the cursor reads from; size, finished and the cache information all come from it.
     */
    protected DbBufferDataImpl implBufferData;

    private int position;

    /**
     * Only used to tag toString output.
     */
    private int id;

    DbBufferCursorImpl(DbBufferDataImpl bufferData) throws DSException {
        this.implBufferData = bufferData;
    }

    public int size() throws DSException {
        return implBufferData.getRecords();
    }

    /**
     * Stops at 0. For example, from 1 it moves to 0 and returns false, and from 0 it stays at 0
     * and returns false again.
     */
    public boolean previous() throws DSException {
        if (position > 0) {
            position--;
        }
        return position > 0;
    }

    /**
     * With size 3, position 3 becomes 4 and returns false, and a further call stays at 4. If the
     * buffer has grown to 5 by then, the same call moves to 5 and returns true.
     */
    public boolean next() throws DSException {
        if (position <= size()) {
            position++;
        }
        return position <= size();
    }

    public void beforeFirst() throws DSException {
        position = 0;
    }

    public boolean isBeforeFirst() throws DSException {
        // On an empty buffer this is false even at position 0.
        return position == 0 && size() > 0;
    }

    public void afterLast() throws DSException {
        position = size() + 1;
    }

    public boolean isAfterLast() throws DSException {
        // A position past the end still counts as not after last when the buffer is empty.
        return position > size() && size() > 0;
    }

    public boolean first() throws DSException {
        // Sets position 1 even on an empty buffer, where it returns false and the position is
        // already beyond size.
        position = 1;
        return size() > 0;
    }

    public boolean isFirst() throws DSException {
        return position == 1 && size() > 0;
    }

    public boolean last() throws DSException {
        // On an empty buffer the position becomes 0 and the result is false.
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

    /**
     * Row and position are the same number here. The referencing cursor, by contrast, adds 1.
     */
    public int getPosition(int row) throws DSException {
        return row;
    }

    public JRecordModel getRecordModel() {
        return implBufferData.getRecordModel();
    }

    /**
     * Each call returns a new record bound to this cursor, built on its record model.
     */
    public JRecord createRecord() throws DSException {
        return new RecordImpl((RecordModel) getRecordModel()) {
            /** Reads the record at its position; out of range (6028) it is only logged and the cells keep their values. */
            public void refresh() {
                try {
                    implBufferData.readRecord(getPosition(), this);
                } catch (DSException e) {
                    log.error(6204);
                }
            }

            /** Reads the record, then (unless skipGroup) its group columns, as DbBufferRecordRef does. */
            public void refresh(boolean skipGroup) {
                refresh();
                // A null Groupable, or skipGroup set to true, skips the group lookup.
                jet.connect.Groupable g = skipGroup ? null : getRecordModel().getGroupable();
                // A null first cell makes the lookup go by record number. Otherwise the integer in
                // the first cell selects the group; a value of 7, for example, calls getValues(7,
                // this).
                if (g != null && getCell(0).isNull())
                    g.getValuesByRecordNumber(this);
                else if (g != null)
                    g.getValues(((jet.connect.DbInteger) getCell(0)).value, this);
            }

            public jet.dataengine.api.dbbuffer.JDbBufferCursor getDependCursor() {
                return DbBufferCursorImpl.this;
            }
        };
    }

    /** Moves to the next record and loads it into the given record; DSException 6028 past the end. */
    public void nextRecord(JRecord record) throws DSException {
        // next moves the position before reading, so the first call after beforeFirst loads record
        // 1.
        if (!next()) {
            throw new DSException(6028);
        }
        implBufferData.readRecord(position, record);
    }

    public boolean isFastPass() {
        return false;
    }

    public boolean finished() throws DSException {
        return implBufferData.isFinished();
    }

    /**
     * Gives the same count as size but declares no DSException.
     */
    public int getCurrentEnd() {
        return implBufferData.getRecords();
    }

    public void setID(int id) {
        this.id = id;
    }

    public String toString() {
        return super.toString() + "@" + id;
    }

    /** 2 when the buffer holds no record, else 0. */
    public int isNoRecord() throws SQLException, DSException {
        // The empty code is 2 here, while the referencing cursor uses 1.
        return size() == 0 ? 2 : 0;
    }

    public DataCacheInfo getDataCacheInfo() {
        return implBufferData.getDataCacheInfo();
    }
}
