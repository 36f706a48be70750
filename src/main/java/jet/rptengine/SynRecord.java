/*
 * Wraps a JRecord and passes every call to it, except that reading a groupable column first blocks
 * until the engine's current group is fully ready and then reads the cell again. The constructors
 * give the wrapper its own record on the source cursor, so its position moves separately from the
 * record it was built from; a RecordWithoutBuffer is used as it is. If creating the record fails,
 * the error is only logged and record stays null.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

public class SynRecord implements JRecord {
    
    JReportEngine engine;
    JRecord record;

    public SynRecord(JDbBufferCursor cursor, JReportEngine engine) {
        this.engine = engine;
        try {
            record = cursor.createRecord();
        } catch (Exception e) {
            if (JRLog.isError(2))
                JRLog.error(2, e);
        }
    }
    
    /**
     * Copies position and values from aRecord into a new record on the same cursor, so moving this
     * wrapper does not move aRecord.
     */
    public SynRecord(JReportEngine engine, JRecord aRecord) {
        this.engine = engine;
        if (aRecord instanceof RecordWithoutBuffer) {
            record = aRecord;
        } else {
            try {
                record = aRecord.getDependCursor().createRecord();
                record.setPosition(aRecord.getPosition());
                record.refresh(false);
            } catch (Exception e) {
                if (JRLog.isError(2))
                    JRLog.error(2, e);
            }
        }
    }

    @Override
    public void setRowID(int rowID) throws DSException {
    }

    @Override
    public int getRowID() throws DSException {
        return 0;
    }

    /**
     * A null value in a groupable column triggers the wait-and-refresh path, and a non-null value
     * the plain wait. Either way the cell is read again after the wait, so the caller gets the
     * value present after the group is ready.
     */
    @Override
    public DbValue getCell(int i) {
        DbValue val = record.getCell(i);
        DbColDesc colDesc = val.getColDesc();
        if (colDesc.isGroupable()) {
            Group curGrp = currentGroup();
            if(val.isNull()){
                waitForBreakRefresh(curGrp);
            } else {
                waitForBreak(curGrp);
            }
            val  = record.getCell(i);
        }
        return val;
    }

    /**
     * Returns null when no engine was given.
     */
    private Group currentGroup() {
        if (engine != null){
            return engine.getCurrentGroup();
        }
        return null;
    }
    
    public void waitForBreak(Group aGroup){
        waitForBreak(aGroup,true);
    }
    /**
     * Synchronized on this wrapper, so two threads reading through one SynRecord take turns to
     * wait and refresh.
     */
    public synchronized void waitForBreakRefresh(Group aGroup){
        aGroup.waitWholeReady();
        refresh(false);
    }
    /**
     * Blocks until aGroup reports it is wholly ready; it holds the same monitor as
     * waitForBreakRefresh.
     */
    public synchronized void waitForBreak(Group aGroup,boolean toRefresh){
        int count = 0;
        aGroup.waitWholeReady();
        if(count!=0 && toRefresh){
            refresh(false);
        }
    }
    public void setPosition(int i) {
        record.setPosition(i);
    }

    /**
     * Record index and position are the same thing here: both setters move the wrapped record with
     * setPosition.
     */
    public void setRecordIndex(int i) {
        record.setPosition(i);
    }

    public int getPosition() {
        return record.getPosition();
    }

    public DbValue getCell(DbColDesc aColDesc) {
        return record.getCell(aColDesc);
    }

    public DbValue[] getValueArray() {
        return record.getValueArray();
    }

    public DbValue getCell(String aColName) {
        return record.getCell(aColName);
    }

    public int columnCount() {
        return record.columnCount();
    }

    public JRecordModel getRecordModel() {
        return record.getRecordModel();
    }

    public void refresh() {
        record.refresh();
    }

    public void refresh(boolean afterGroup) {
        record.refresh(afterGroup);
    }

    public void refresh(int i) {
        record.refresh(i);
    }

    public void refresh(String aColName) {
        record.refresh(aColName);
    }

    public void refresh(DbColDesc aColDesc) {
        record.refresh(aColDesc);
    }

    public void update() {
        record.update();
    }

    public void update(int i) {
        record.update(i);
    }

    public void update(String aColName) {
        record.update(aColName);
    }

    public void update(DbColDesc aColDesc) {
        record.update(aColDesc);
    }

    public DbValueable getValue(int i) {
        return record.getValue(i);
    }

    public DbValueable getValue(String aColName) {
        return record.getValue(aColName);
    }

    public int getRecordIndex() {
        return record.getRecordIndex();
    }

    public int size() {
        return record.size();
    }

    public int indexOfCell(String aColName) {
        return record.indexOfCell(aColName);
    }

    public JDbBufferCursor getDependCursor() {
        return record.getDependCursor();
    }
}
