/*
 * A buffer for records that are read once as they arrive: its cursors report fast pass, and each
 * record they make holds this buffer so RefreshRecord can reload it from its position.
 */
package jet.dataengine8.dbbuffer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * The record buffer of a fast pass, where the records come already in group order and are read
 * once as they arrive: its cursors say so, and their records reload themselves from the buffer.
 */
public class DbBufferDataFastPast extends DbBufferDataImpl {

    public DbBufferDataFastPast(RecordModelInfo modelInfo, int pageSize, int fixedSize) {
        super(modelInfo, pageSize, fixedSize);
    }

    /** Reloads the record with the values at its position. */
    public void RefreshRecord(RecordFastPass record) {
        try {
            // readRecord rejects positions outside 1 to the record count; its DSException is
            // rethrown unchecked, so this method declares no checked exception.
            readRecord(record.getPosition(), record);
        } catch (DSException e) {
            throw new IllegalStateException(e);
        }
    }

    public JDbBufferCursor createCursor() throws DSException {
        return new DbBufferCursorImpl(this) {
            public JRecord createRecord() {
                // Each record gets this buffer, so it can call RefreshRecord on itself.
                return new RecordFastPass(DbBufferDataFastPast.this, (RecordModel) getRecordModel());
            }

            public boolean isFastPass() {
                return true;
            }
        };
    }
}
