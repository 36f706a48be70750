/*
 * Immutable pair of ints set in the constructor; toString prints both, so tree 1 and record 42
 * give "groupTree: 1 record: 42".
 */
package jet.rptservice.design.masterdetail;

/**
 * Where a master record sits when the link object is in the detail section: the group tree and
 * the index of the record in the master's data buffer.
 */
public class SeekInfoForDetail
{
    private int groupTreeIndex;
    /**
     * An index into the master's data buffer, not into the group tree.
     */
    private int recordIndex;

    public SeekInfoForDetail(int groupTreeIndex, int recordIndex)
    {
        this.groupTreeIndex = groupTreeIndex;
        this.recordIndex = recordIndex;
    }

    public int getGroupTreeIndex()
    {
        return this.groupTreeIndex;
    }

    public int getRecordIndex()
    {
        return this.recordIndex;
    }

    public String toString()
    {
        return "groupTree: " + this.groupTreeIndex + " record: " + this.recordIndex;
    }
}
