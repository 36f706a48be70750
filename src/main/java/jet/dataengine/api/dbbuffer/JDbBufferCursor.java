/*
 * Callers move the cursor with the navigation methods and read rows through a record from
 * createRecord, or through nextRecord, which moves and reads in one call. The finished flag and
 * getCurrentEnd let a reader work while the buffer behind the cursor may not yet hold all its
 * rows.
 */
package jet.dataengine.api.dbbuffer;

import java.sql.SQLException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;

/**
 * A cursor over the rows of a data buffer. Records created by the cursor read the row at
 * the cursor's position.
 */
public interface JDbBufferCursor {
    int size() throws DSException;

    boolean previous() throws DSException;

    boolean next() throws DSException;

    void beforeFirst() throws DSException;

    boolean isBeforeFirst() throws DSException;

    void afterLast() throws DSException;

    boolean isAfterLast() throws DSException;

    boolean first() throws DSException;

    boolean isFirst() throws DSException;

    boolean last() throws DSException;

    boolean isLast() throws DSException;

    void close() throws DSException;

    void setPosition(int position) throws DSException;

    int getPosition() throws DSException;

    /** The position in the buffer of the given row of this cursor. */
    int getPosition(int row) throws DSException;

    JRecordModel getRecordModel();

    /**
     * The record follows this cursor, so moving the cursor changes the row that the record reads.
     */
    JRecord createRecord() throws DSException;

    /** Moves to the next row and reads it into the record. */
    void nextRecord(JRecord record) throws DSException;

    boolean isFastPass();

    /** Whether the buffer under the cursor holds all its rows. */
    boolean finished() throws DSException;

    /** The end of the rows read so far. */
    int getCurrentEnd();

    void setID(int id);

    /** 2 when the buffer has no record. */
    int isNoRecord() throws SQLException, DSException;

    DataCacheInfo getDataCacheInfo();
}
