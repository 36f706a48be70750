/*
 * Branches are addressed by an index shared by getBuffers, getBranch, createRecord and the lookups
 * by record model, field names or branch name. A reader calls next repeatedly. After each call it
 * asks for the current record and the current branch index or name to route the record, and for
 * getReadGroup to know which groups end.
 */
package jet.dataengine.api.dbbuffer;

import java.util.Vector;

import jet.dataengine.api.DSException;

/**
 * The buffers of the branches of a hierarchical (HDS) query, read in parallel: next moves to
 * the next record of whichever branch comes next, and the current record, branch and group
 * read tell where it belongs.
 */
public interface JParallelDbBuffer {
    ParallelRecordModel getRecordModel();

    JRecordModel[] getRecordModels();

    /** The cursors over the buffers of the branches, by branch index. */
    JDbBufferCursor[] getBuffers() throws DSException;

    int[] getAllIndex() throws DSException;

    int getIndexByRM(JRecordModel model) throws DSException;

    int[] getIndexByFields(Vector fieldNames) throws DSException;

    int getIndexByName(String branchName);

    String getBranch(int index);

    boolean next() throws DSException;

    JRecord getCurrentRecord();

    int getCurrentBranceIndex();

    String getCurrentBranceName();

    /** How many group levels the current record closes. */
    int getReadGroup();

    JRecord createRecord(int index) throws DSException;

    void finish();

    void close() throws DSException;
}
