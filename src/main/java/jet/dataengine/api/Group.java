/*
 * Defines what every node of a group tree offers to the engine's processors. Callers walk the tree
 * through getSubgroups, whose elements are Group nodes, and they move each node's cursor with
 * resetCursor and setCursor before fetching. GoProcessor sets cursors to subgroup indexes.
 * SortProcessor reorders, in place, the Vector from getSubgroups and the IntVector from
 * getRecordIndexs, so it depends on these being the node's own lists.
 */
package jet.dataengine.api;

import java.io.PrintWriter;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.formula.AggDesc;
import jet.util.IntVector;
import jet.util.QuickSortableNode;

/**
 * A node of a group tree: a group with its value, its sub groups (or, at the leaves, its
 * records), the group formula values (aggregates) and a cursor over its children.
 */
public interface Group {
    DbValue getGroupValue();

    DbValue[] getGroupLevelValues();

    DbValue[] getDbFieldValues();

    String getGroupByName();

    DbValue getGroupName();

    DbValue getSortValue();

    /**
     * SortProcessor allows for null here and then treats the node as level 0.
     */
    GroupModel getGroupModel();

    boolean hasGlobalF();

    Group getParent();

    Vector getBranchIdxes();

    int getBranchIdx();

    /** The next child at the cursor: a Group, or a record index at the leaves. */
    Object fetch();

    Group fetchGroup();

    Group fetchGroup(int byLevel);

    Group fetchSibling(int byLevel);

    JRecord fetchRecord();

    Group peek(int[][] idx) throws DSException;

    Group peek(int[][] idx, boolean bThrow) throws DSException;

    Object peek(int i);

    Object peek(int i, int j);

    Object peekOut(int outlineLevel);

    Object peekOut(int outlineLevel, int pos);

    void peekFirstRecord(JRecord r);

    boolean peekFirstAvailRecord(JRecord r);

    boolean peekLastRecord(JRecord r);

    JRecord peekFirstRecord(int rm);

    JRecord peekLastRecord(int rm);

    int groupNumber();

    int availGroupNumber();

    int totalGroupNumber();

    int sizeOfRecords();

    int sizeOfRecords(int i);

    int size();

    void dump(PrintWriter out);

    void resetCursor();

    /**
     * Takes an index into getSubgroups; GoProcessor passes the index that indexOf found.
     */
    void setCursor(int toCursor);

    boolean isBreak();

    boolean isAvail();

    void waitWholeReady();

    Group dup();

    Group deepDup();

    LeafGroupList[] getLGList();

    int[] allRecords();

    int[] allRecords(int level);

    Vector getSiblings();

    Vector getAvailSiblings();

    Group get(int i);

    /**
     * Callers allow for null, which means no subgroups; SortProcessor sorts the returned Vector in
     * place.
     */
    Vector getSubgroups();

    Vector getAvailSubgroups();

    Vector getChildren();

    Group nextLeaf();

    /**
     * Holds the positions of the node's records in the buffer from getDbBuffer; SortProcessor
     * rewrites their order.
     */
    IntVector getRecordIndexs();

    JDbBufferCursor getDbBuffer();

    JParallelDbBuffer getParaDbBuffer();

    boolean isNoRecord();

    int getGroupType();

    DbValue getAggValue(int level, int j);

    DbValue getAggValue(AggDesc desc);

    void setFormulaValue(int pos, DbValue value);

    void clearMem();

    boolean sortComplete(int start, int end);

    QuickSortableNode nodeAt(int idx);

    void swap(int idx1, int idx2);
}
