/*
 * Turns relation data into a record buffer, lazily. The constructor builds a record model from the
 * relation's columns, with one column per constant value added after them. The first call to
 * buffer(), made by addRecord or either createCursor method, reads every relation row into a
 * DbBufferDataImpl, and later calls reuse it. setCell converts each object the relation returns
 * into the kind of cell the model gives that column. close releases only the records that were
 * read.
 */
package jet.dataengine8.dbbuffer;

import java.math.BigDecimal;
import java.sql.Timestamp;

import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;

import jet.connect.DbArray;
import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTimestamp;
import jet.connect.DbTinyInt;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * Relation data seen as a record buffer: each row of the relation is a record with the
 * relation's columns, followed by one column per constant value (the constant formulas of the
 * query). The rows are read into a record buffer when the first cursor is made.
 */
public class DbBufferDataAdapterRelation implements JDbBufferData {

    private final IRelationData relationData;

    private final boolean fastPass;

    /**
     * Copied unchanged into the last constants.length cells of every record.
     */
    private final DbValue[] constants;

    private final RecordModelInfo modelInfo;

    private final RecordModel model;

    /**
     * Stays null until buffer() first runs; it is set and read only inside the synchronized
     * buffer() and in close.
     */
    private DbBufferDataImpl buffer;

    /** The records a page, the pages kept in memory and whether the swap cache is zipped. */
    private final long recordsPerPage, maxPageNumber;

    private final boolean cacheZip;

    public DbBufferDataAdapterRelation(IRelationData relationData, boolean fastPass, DbValue[] constants)
            throws DSException {
        this(relationData, fastPass, constants, 0, 0, false);
    }

    public DbBufferDataAdapterRelation(IRelationData relationData, boolean fastPass, DbValue[] constants,
            long recordsPerPage, long maxPageNumber, boolean cacheZip) throws DSException {
        this.recordsPerPage = recordsPerPage;
        this.maxPageNumber = maxPageNumber;
        this.cacheZip = cacheZip;
        this.relationData = relationData;
        this.fastPass = fastPass;
        this.constants = constants;
        DbColDesc[] cols = MetaDataTool.getCols(relationData.getMetaData());
        // A relation with 3 columns and 2 constants gives 5 column descriptions: relation columns
        // at 0 to 2, constants at 3 and 4.
        DbColDesc[] all = new DbColDesc[cols.length + constants.length];
        System.arraycopy(cols, 0, all, 0, cols.length);
        for (int i = 0; i < constants.length; i++) {
            all[cols.length + i] = constants[i].getColDesc();
        }
        modelInfo = new RecordModelInfo(all);
        model = new RecordModel(modelInfo);
    }

    public JRecordModel getRecordModel() {
        return model;
    }

    public IRelationData getRelationData() {
        return relationData;
    }

    public boolean isFastPass() {
        return fastPass;
    }

    private synchronized DbBufferDataImpl buffer() throws DSException {
        if (buffer == null) {
            buffer = new DbBufferDataImpl(modelInfo, recordsPerPage, maxPageNumber, cacheZip);
            // n is the number of relation columns, because the constants take the last columns of
            // the model.
            int n = model.countColumns() - constants.length;
            // One record is reused for every row; this works because DbBufferDataImpl.addRecord
            // copies each cell into new values.
            RecordImpl record = new RecordImpl(model);
            ARelation relation = relationData.createRelation();
            try {
                while (relation.next()) {
                    for (int c = 0; c < n; c++) {
                        // Relation columns count from 1 and cells from 0, so cell c takes relation
                        // column c + 1.
                        setCell(record.getCell(c), relation.getObject(c + 1));
                    }
                    for (int k = 0; k < constants.length; k++) {
                        // The constants are set again on each row, which also restores them if
                        // anything overwrote the reused record.
                        record.getCell(n + k).set(constants[k]);
                    }
                    buffer.addRecord(record);
                }
            } finally {
                relation.close();
            }
            // Marks the buffer complete and wakes any thread waiting on it, after the relation is
            // closed.
            buffer.finish();
        }
        return buffer;
    }

    /** Puts a value as the relation gives it into a cell of the column's kind. */
    static void setCell(DbValue cell, Object o) {
        // Null is handled first, so every later branch has a value. A Boolean or any nonzero
        // Number sets a bit, so 2 gives true. A decimal that is not a BigDecimal is parsed from
        // its string, so Double 1.5 becomes 1.5. A timestamp cell takes only a Timestamp; other
        // values go on to the later branches. Anything left unmatched is stored as its string in a
        // DbChar cast, and the Number casts throw ClassCastException for other objects.
        if (o == null) {
            cell.setNull();
        } else if (cell instanceof DbBit) {
            ((DbBit) cell).set(o instanceof Boolean ? (Boolean) o : ((Number) o).intValue() != 0);
        } else if (cell instanceof DbTinyInt) {
            ((DbTinyInt) cell).set(((Number) o).byteValue());
        } else if (cell instanceof DbSmallInt) {
            ((DbSmallInt) cell).set(((Number) o).shortValue());
        } else if (cell instanceof DbInteger) {
            ((DbInteger) cell).set(((Number) o).intValue());
        } else if (cell instanceof DbBigInt) {
            ((DbBigInt) cell).set(((Number) o).longValue());
        } else if (cell instanceof DbReal) {
            ((DbReal) cell).set(((Number) o).floatValue());
        } else if (cell instanceof DbDouble) {
            ((DbDouble) cell).set(((Number) o).doubleValue());
        } else if (cell instanceof DbDecimal) {
            ((DbDecimal) cell).set(o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString()));
        } else if (cell instanceof DbTimestamp && o instanceof Timestamp) {
            ((DbTimestamp) cell).set((Timestamp) o);
        } else if (cell instanceof DbDateTime) {
            ((DbDateTime) cell).set(((java.util.Date) o).getTime());
        } else if (cell instanceof DbBinary) {
            ((DbBinary) cell).set((byte[]) o);
        } else if (cell instanceof DbArray) {
            ((DbArray) cell).set(o, null);
        } else {
            ((DbChar) cell).set(o.toString());
        }
    }

    public int addRecord(JRecord record) throws DSException {
        // Loading comes first, so an added record always follows every relation row.
        return buffer().addRecord(record);
    }

    public JDbBufferCursor createCursor() throws DSException {
        return buffer().createCursor();
    }

    public JDbBufferWriteAbleCursor createWriteAbleCursor() throws DSException {
        return buffer().createWriteAbleCursor();
    }

    /**
     * Nothing to do: buffer() finishes the inner buffer itself once the relation is read.
     */
    public void finish() {
    }

    /** Drops the records read; the relation data stays with its owner. */
    public void close() throws DSException {
        // If no cursor was ever made, nothing was read and there is nothing to release.
        if (buffer != null) {
            buffer.close();
        }
    }
}
