/*
 * Every method builds a JDbBufferData from the record model info. The plain buffers ignore the
 * group query option. The reference buffers ignore the option and the page limits and take only
 * the source cursor and the model.
 */
package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine8.dbbuffer.DbBufferDataFastPast;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.DbBufferDataRefImpl;
import jet.dataengine8.dbbuffer.EmptyDbBufferCursor;
import jet.dataengine8.dbbuffer.RecordFake;

/**
 * Makes the record buffers of the group engine: a plain buffer (a fast-pass one when the
 * records come in group order), a buffer that refers to the records of a source cursor, or the
 * buffer of an empty source, which holds one fake record of NULLs. A plain buffer made with
 * records per page and pages keeps that many records in memory and swaps the others.
 */
public class DbBufferDataFactory {

    /**
     * The fastPass flag chooses between DbBufferDataFastPast and DbBufferDataImpl. Both get 0
     * records per page and 0 pages, the same arguments the empty buffer uses.
     */
    public JDbBufferData createDbBufferData(RecordModelInfo info, GroupQueryOption option, boolean fastPass)
            throws DSException {
        return fastPass ? new DbBufferDataFastPast(info, 0, 0) : new DbBufferDataImpl(info, 0, 0);
    }

    public JDbBufferData createDbBufferData(RecordModelInfo info, long recordsPerPage, long maxPageNumber)
            throws DSException {
        // The long limits are narrowed to int by a cast, so a value above Integer.MAX_VALUE wraps.
        // For example, 2147483648 becomes -2147483648.
        return new DbBufferDataImpl(info, (int) recordsPerPage, (int) maxPageNumber);
    }

    public JDbBufferData createDbBufferDataRef(JDbBufferCursor source, RecordModelInfo info, GroupQueryOption option)
            throws DSException {
        return new DbBufferDataRefImpl(source, info);
    }

    /**
     * The page limits are not passed on, so this overload builds the same buffer as the one above.
     */
    public JDbBufferData createDbBufferDataRef(JDbBufferCursor source, RecordModelInfo info, long recordsPerPage,
            long maxPageNumber) throws DSException {
        return new DbBufferDataRefImpl(source, info);
    }

    /**
     * The buffer of a source without records: its one record is NULL in every column. It is a
     * plain buffer, so the data buffer puts its fake record in the group tree.
     */
    public JDbBufferData createDbBufferDataEmpty(JRecord sourceRecord, final RecordModelInfo info)
            throws DSException {
        // One fake record is made for each empty buffer and is shared by every cursor that buffer
        // creates.
        final RecordFake fake = new RecordFake(info);
        return new DbBufferDataImpl(info, 0, 0) {
            // Added records are dropped: the method answers 1 without storing anything, so cursors
            // still read only the fake record.
            public int addRecord(JRecord record) {
                return 1;
            }

            public JDbBufferCursor createCursor() {
                return new EmptyDbBufferCursor(fake);
            }

            public JDbBufferWriteAbleCursor createWriteAbleCursor() throws DSException {
                // The buffer cannot be written through a cursor, so asking for one always throws a
                // DSException.
                throw new DSException(6028);
            }
        };
    }
}
