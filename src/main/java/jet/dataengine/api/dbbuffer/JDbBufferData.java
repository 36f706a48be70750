/*
 * Writers add records with addRecord or through a writable cursor and then call finish. Readers
 * open cursors with createCursor, and close ends the buffer.
 */
package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;

/**
 * A buffer of records of one record model. Records are appended until finish; cursors read
 * them.
 */
public interface JDbBufferData {
    JRecordModel getRecordModel();

    int addRecord(JRecord record) throws DSException;

    JDbBufferCursor createCursor() throws DSException;

    JDbBufferWriteAbleCursor createWriteAbleCursor() throws DSException;

    void finish();

    void close() throws DSException;
}
