/*
 * Moves single cell values between the buffer's row storage and DbValue cells. One method reads a
 * column of a stored row into a cell, and the other appends a cell's value to a row being built.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.swap.PooledRecord;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;

/**
 * Moves cell values between records and pooled rows.
 */
final class DataMapTool {

    /**
     * No instances are made; both methods are static.
     */
    private DataMapTool() {
    }

    /** Reads column index of the tuple's row into the cell; a NULL leaves the cell NULL. */
    static void pooledRecord2DbValue(int sqlType, ITuple tuple, int index, DbValue value) throws DSException {
        // setCell decides how the raw object becomes the cell value, so the cell type must be able
        // to accept what the column holds.
        DbBufferDataAdapterRelation.setCell(value, tuple.getObject(index));
    }

    /** Puts the cell's value into the next column of the row being built. */
    static void dbValue2PooledRecord(int sqlType, PooledRecord pooled, DbValue value) {
        // put appends, so callers must pass the cells in column order; calling it twice for one
        // cell takes up two columns.
        pooled.put(value.getObject());
    }
}
