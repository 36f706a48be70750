/*
 * Owns the column descriptors and the single current record. Building a model numbers the
 * descriptors and creates that record; a DbBuffer built on the model attaches itself to the buffer
 * field, through which the record refreshes.
 */
package jet.connect;

/**
 * The columns of the records of a buffer, and the buffer's current record: the one record whose
 * cells are filled and read. A DbBuffer stores copies of it and loads them back into it.
 */
public class DbRecordModel {
    private final DbColDesc[] colDescs;
    private final Groupable groupable;
    public Record currentRecord;
    DbBuffer buffer;

    public DbRecordModel(DbColDesc[] colDescs, Groupable groupable) {
        this.colDescs = colDescs;
        this.groupable = groupable;
        for (int i = 0; i < colDescs.length; i++) {
            // Writes each position into the descriptor itself, so a descriptor shared by two
            // models ends up with the index from the model built later.
            colDescs[i].setColIndex(i);
        }
        // Created after the indexes are set, so the record's cells get numbered descriptors.
        this.currentRecord = new DbRecord(this);
    }

    public DbColDesc[] getColDescs() {
        return colDescs;
    }

    public Groupable getGroupable() {
        return groupable;
    }

    /** The position of the named column (case ignored), or -1. */
    public int indexOfCell(String name) {
        for (int i = 0; i < colDescs.length; i++) {
            // The first match wins when names repeat; a null argument matches nothing and gives
            // -1.
            if (colDescs[i].getColName() != null && colDescs[i].getColName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
