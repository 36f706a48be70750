/*
 * A writable cursor over DbBufferDataImpl that appends records one at a time; only the
 * single-argument addRecord is supported here.
 */
package jet.dataengine8.dbbuffer;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;

public class WriteAbleCurosrImpl extends DbBufferCursorImpl implements JDbBufferWriteAbleCursor {
   WriteAbleCurosrImpl(DbBufferDataImpl bdi) throws DSException{
        super(bdi);
    }
    /**
     * Gives the record the position count + 1 before appending, so the first record in an empty
     * buffer gets 1. Returns the count read after the append.
     */
    public int addRecord(JRecord rec) throws DSException {
          rec.setPosition(implBufferData.getRecords()+1);
          implBufferData.addRecord(rec);
          return implBufferData.getRecords();
    }

    /**
     * Unsupported here: this throws AssertionError with assertions enabled and returns -1
     * otherwise.
     */
    public int addRecord(JRecord rec, int flip) throws DSException {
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
