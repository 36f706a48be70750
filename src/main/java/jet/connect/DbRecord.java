/*
 * Holds the cells that a model reads and writes. The cells are built from the model's column
 * descriptors and can be looked up by position, descriptor or name. refresh fills them again from
 * the model's DbBuffer, copying the buffered row at recordIndex into the same cell objects.
 */
package jet.connect;

/**
 * A record of a DbRecordModel: one NULL value a column to start with. refresh loads the row at
 * the record index from the model's buffer into the cells.
 */
public class DbRecord implements Record {
    private final DbRecordModel model;
    private final DbValue[] cells;
    private int recordIndex = -1;

    public DbRecord(DbRecordModel model) {
        this.model = model;
        DbColDesc[] descs = model.getColDescs();
        cells = new DbValue[descs.length];
        for (int i = 0; i < descs.length; i++) {
            // Each cell starts NULL, with its kind chosen from its descriptor's SQL type.
            cells[i] = DbValue.makeDbValue(descs[i]);
        }
    }

    public DbValue getCell(int index) {
        return cells[index];
    }

    public DbValue getCell(DbColDesc desc) {
        // Uses the position that DbRecordModel stored on the descriptor and falls back to a
        // case-blind lookup by name. A name that is not found gives -1, and the array access then
        // throws ArrayIndexOutOfBoundsException.
        int index = desc.getColIndex() >= 0 ? desc.getColIndex() : model.indexOfCell(desc.getColName());
        return cells[index];
    }

    public DbValue getCell(String name) {
        return cells[model.indexOfCell(name)];
    }

    public DbValue[] getValueArray() {
        // Returns the live array rather than a copy, which is why DbBuffer.addRecord clones each
        // cell.
        return cells;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public void setRecordIndex(int index) {
        this.recordIndex = index;
    }

    /** Loads the buffered row at the record index; without a buffer or such a row nothing changes. */
    public void refresh(boolean skipGroup) {
        DbBuffer buffer = model.buffer;
        if (buffer != null) {
            DbValue[] row = buffer.getRow(recordIndex);
            if (row != null) {
                for (int i = 0; i < cells.length; i++) {
                    // When the kinds match, set copies the value and the NULL flag into the
                    // existing cell objects, so anything holding a cell sees the new row.
                    cells[i].set(row[i]);
                }
            }
        }
    }
}
