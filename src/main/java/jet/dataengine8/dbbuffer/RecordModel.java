/*
 * A record model that answers every question by delegating to its RecordModelInfo.
 */
package jet.dataengine8.dbbuffer;

import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * The record model of a buffer, made from a RecordModelInfo: its columns and the group layout
 * that fills the group columns of its records.
 */
public class RecordModel implements JRecordModel {
    /**
     * Every method reads this info, so two models made from the same info give the same answers.
     */
    private final RecordModelInfo info;

    public RecordModel(RecordModelInfo info) {
        this.info = info;
    }

    public int countColumns() {
        return info.countColumns();
    }

    public DbColDesc[] getColDescs() {
        return info.getColDescs();
    }

    public DbColDesc getColDesc(int index) {
        return info.getColDesc(index);
    }

    public int indexOfCell(String name) {
        return info.indexOfCell(name);
    }

    public Groupable getGroupable() {
        return info.getGroupable();
    }

    public void dump(int level) {
        info.dump(level);
    }
}
