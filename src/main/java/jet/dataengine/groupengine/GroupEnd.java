/*
 * Answers every Group query with an empty result and holds no state. Object-returning methods give
 * null, counts and indexes give -1, and the rest give false; availGroupNumber gives 0,
 * getGroupType gives 2, and isAvail gives true. Mutators, cursor moves and dump do nothing, so
 * calls can come in any order and the answers stay the same.
 */
package jet.dataengine.groupengine;

import java.io.PrintWriter;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.formula.AggDesc;
import jet.util.IntVector;
import jet.util.QuickSortableNode;


public class GroupEnd implements Group {

    /**
     * Package-private, so only code in this package can create one.
     */
    GroupEnd() {
    }

    public DbValue getGroupValue() {
        return null;
    }

    public DbValue[] getGroupLevelValues() {
        return null;
    }

    public GroupModel getGroupModel() {
        return null;
    }

    public boolean hasGlobalF() {
        return false;
    }

    public DbValue getGroupName() {
        return null;
    }

    public DbValue[] getDbFieldValues() {
        return null;
    }

    public String getGroupByName() {
        return null;
    }

    public Group getParent() {
        return null;
    }

    public Vector getBranchIdxes() {
        return null;
    }

    public Object fetch() {
        return null;
    }

    public Group peek(int[][] idx) {
        return null;
    }

    /**
     * Returns null without ever throwing, although the signature allows DSException.
     */
    public Group peek(int[][] idx, boolean bThrow) throws DSException {
        return null;
    }

    public Group fetchGroup() {
        return null;
    }

    public JRecord fetchRecord() {
        return null;
    }

    public Object peekOut(int outlineLevel) {
        return null;
    }

    public Object peekOut(int outlineLevel, int pos) {
        return null;
    }

    /**
     * Gives -1, not 0; availGroupNumber below gives 0, so the two counts disagree for this object.
     */
    public int groupNumber() {
        return -1;
    }

    public int totalGroupNumber() {
        return -1;
    }

    public DbValue getSortValue() {

        return null;
    }

    public void dump(PrintWriter ps) {
    }

    public void resetCursor() {
    }

    public LeafGroup peekFirstLeafGroup() {
        return null;
    }

    public boolean isBreak() {
        return false;
    }

    public void waitWholeReady() {
    }

    public String toString() {
        return null;
    }

    /**
     * A loop bounded by this -1 (or by size) runs zero times, the same as for 0.
     */
    public int sizeOfRecords() {
        return -1;
    }

    public int sizeOfRecords(int i) {
        return -1;
    }

    public Object peek(int i) {
        return null;
    }

    public Object peek(int i, int j) {
        return null;
    }

    public int size() {
        return -1;
    }

    /**
     * Leaves the caller's record untouched; the boolean variants below also report false, so
     * callers that test the result won't read r.
     */
    public void peekFirstRecord(JRecord r) {
    }

    public boolean peekLastRecord(JRecord r) {
        return false;
    }

    public JRecord peekFirstRecord(int rm) {
        return null;
    }

    public JRecord peekLastRecord(int rm) {
        return null;
    }

    public Group dup() {
        return null;
    }

    public Group deepDup() {
        return null;
    }

    public LeafGroupList[] getLGList() {
        return null;
    }

    public int[] allRecords() {
        return null;
    }

    public int[] allRecords(int level) {
        return null;
    }

    public int getBranchIdx() {
        return -1;
    }

    public Vector getSiblings() {
        return null;
    }

    public Group get(int i) {
        return null;
    }

    public Vector getSubgroups() {
        return null;
    }

    public Vector getChildren() {
        return null;
    }

    public Group nextLeaf() {
        return null;
    }

    public IntVector getRecordIndexs() {
        return null;
    }

    public JDbBufferCursor getDbBuffer() {
        return null;
    }

    public boolean isNoRecord() {
        return false;
    }

    /**
     * A constant that never depends on any input, since the class has no fields.
     */
    public int getGroupType() {
        return 2;
    }

    public DbValue getAggValue(int level, int j) {
        return null;
    }

    public DbValue getAggValue(AggDesc desc) {
        return null;
    }

    public void setFormulaValue(int pos, DbValue value) {

    }

    /**
     * Always reports an unfinished sort, while swap and nodeAt do nothing and return null, so sort
     * code gets no nodes to work on.
     */
    public boolean sortComplete(int start, int end) {
        return false;
    }

    public QuickSortableNode nodeAt(int idx) {
        return null;
    }

    public void swap(int idx1, int idx2) {
    }

    public JParallelDbBuffer getParaDbBuffer() {
        return null;
    }

    public void setCursor(int toCursor) {
    }

    public Group fetchGroup(int byLevel) {
        return null;
    }

    public Group fetchSibling(int byLevel) {
        return null;
    }

    public void clearMem() {
    }

    public int availGroupNumber() {
        return 0;
    }


    /**
     * The one predicate that answers true, so filters that keep available groups keep this object
     * even though it has no records.
     */
    public boolean isAvail() {
        return true;
    }

    public Vector getAvailSiblings() {
        return null;
    }

    /**
     * Returns false and leaves r unchanged, just as peekLastRecord does.
     */
    public boolean peekFirstAvailRecord(JRecord r) {
        return false;
    }

    public Vector getAvailSubgroups() {
        return null;
    }
}
