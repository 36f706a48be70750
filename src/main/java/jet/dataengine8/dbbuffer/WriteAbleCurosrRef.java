/*
 * A writable cursor over DbBufferDataRefImpl that supports only the two-argument addRecord,
 * passing the flip value on to the buffer. Unlike WriteAbleCurosrImpl, it does not set the
 * record's position itself.
 */
package jet.dataengine8.dbbuffer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;

public class WriteAbleCurosrRef extends DbBufferCursorRefImpl implements JDbBufferWriteAbleCursor {
    WriteAbleCurosrRef(DbBufferDataRefImpl bufferData) throws DSException {
        super(bufferData);
    }

    public int addRecord(JRecord rec, int flip) throws DSException {
         implBufferData.addRecord(rec,flip);
         return implBufferData.getRecords();
    }

    /**
     * Unsupported here: this throws AssertionError with assertions enabled and returns -1
     * otherwise.
     */
    public int addRecord(JRecord rec) throws DSException {
        assert false;
        return -1;
    }

    public void finish() {
      implBufferData.finish();
    }

    public int getType() {
       return implBufferData.getType();
    }

}
