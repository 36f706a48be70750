/*
 * Reading and appending go through one object, so the rows read and the rows still being added
 * share one buffer until finish.
 */
package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;

/**
 * A cursor that also appends records to its buffer; finish marks the buffer complete.
 */
public interface JDbBufferWriteAbleCursor extends JDbBufferCursor {
    int addRecord(JRecord record) throws DSException;

    int addRecord(JRecord record, int flag) throws DSException;

    void finish();

    int getType();
}
