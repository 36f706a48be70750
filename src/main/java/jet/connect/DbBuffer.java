/*
 * Stores the rows of a DbRecordModel in a Vector as cloned cell arrays, each at the index it was
 * added at. A producer copies the model's current record in with addRecord and calls finish at the
 * end. Readers ask getCurrentEnd how many rows exist, and DbRecord.refresh pulls a row back
 * through getRow into the current record. The buffer registers itself on the model when it is
 * built, which is how refresh finds it.
 */
package jet.connect;

import java.util.Vector;

/**
 * Keeps copies of the records of a model in memory, in the order they were added, and loads them
 * back into the model's current record by index (DbRecord.refresh). finish marks that no more
 * records come.
 */
public class DbBuffer {
    private final DbRecordModel model;
    private final Vector rows = new Vector();
    private boolean finished;
    private boolean needWaitFetch = true;
    private final boolean largeBuffer;

    /**
     * @param largeBuffer whether the records are expected to exceed the memory limit of a buffer
     */
    public DbBuffer(DbRecordModel model, boolean largeBuffer) {
        this.model = model;
        this.largeBuffer = largeBuffer;
        // Replaces any buffer the model had, so the model's record refreshes from the buffer built
        // on it last.
        model.buffer = this;
    }

    /**
     * A buffer sized by the caller's buffer settings.
     *
     * @param largeBuffer whether the records are expected to exceed the memory limit of a buffer
     * @param start the index of the first record (records are counted from it)
     * @param pageSize records a page
     * @param pageCount pages kept
     */
    public DbBuffer(boolean largeBuffer, DbRecordModel model, int start, int pageSize, int pageCount) {
        this(model, largeBuffer);
        // Pads the front with null rows so the first added record lands at index start. For
        // example, start 3 puts it at 3, and getRow for 0 to 2 returns null, which refresh treats
        // as no row.
        for (int i = 0; i < start; i++) {
            rows.addElement(null);
        }
    }

    public DbRecordModel getRecordModel() {
        return model;
    }

    /** Adds a copy of the record's cells. */
    public synchronized void addRecord(Record record) {
        DbValue[] cells = record.getValueArray();
        DbValue[] copy = new DbValue[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // Cloning each cell means later changes to the current record's cells leave this
            // stored row as it was; the clone shares the column descriptor with the original cell.
            copy[i] = (DbValue) cells[i].clone();
        }
        rows.addElement(copy);
    }

    /** The number of records added. */
    public synchronized int getCurrentEnd() {
        return rows.size();
    }

    synchronized DbValue[] getRow(int index) {
        // Out-of-range indexes, -1 included, give null rather than an exception. The array
        // returned is the stored one, which refresh only reads.
        return index >= 0 && index < rows.size() ? (DbValue[]) rows.elementAt(index) : null;
    }

    public synchronized void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Whether readers wait for records still to come. */
    public void setNeedWaitFetch(boolean needWaitFetch) {
        this.needWaitFetch = needWaitFetch;
    }

    public boolean isNeedWaitFetch() {
        return needWaitFetch;
    }

    public boolean isLargeBuffer() {
        return largeBuffer;
    }
}
