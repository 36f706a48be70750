/*
 * Holds one level of a grouping layout and links the levels into a chain through prev and next,
 * which setPrevGroupModel keeps in step from both sides. Walks over the layout start at a model
 * and follow nextToMe down to the end, while the root and the depth are found by following prev
 * up. Each level carries its own sorting, top or bottom N, group filter and breaker settings, and
 * the factory methods make the GroupImpl root of a group tree for the level. A data buffer fills
 * the counts during a grouping, and initRefresh clears them before a new pass that reuses nothing.
 */
package jet.dataengine.groupengine;

import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * One level of a group layout. The models of a layout form a chain from the root (index 0)
 * down to the leaf: each level groups the records by its group column (preprocess), in the order
 * before grouping, and may sort its groups again by the reprocess column (reOrder), keep only
 * the top or bottom N of them, and filter them by group formulas. A breaker decides where a
 * new group of the level begins.
 */
public class GroupModel implements Cloneable {
    /**
     * Starts equal to groupId, but setGroupIndex changes only groupId, so the two can differ
     * later.
     */
    public int modelId;
    public String specFuncName;
    /** The groups and records of the level, counted while a data buffer groups; -1 before a new grouping has counted them. */
    public int groupCount = -1;
    public int recordCount = -1;
    public Group detailGroup;

    /** The column the level groups by. */
    public DbColDesc groupColumn;
    protected DbColDesc reprocess;
    protected GroupModel prev;
    protected GroupModel next;
    /** The index of the level in its layout, from 0 at the root. */
    public int groupId;
    protected int topN;
    /**
     * Stays -1 unless the nine-argument constructor or setBottomN gives a value; topN has no such
     * default.
     */
    protected int bottomN = -1;
    protected int order;
    protected int reOrder;
    protected String otherName;
    protected DbColDesc specFunc;
    protected DbColDesc specGroupName;
    protected Object modelCreater;
    protected String keyName;
    protected Vector groupFilter;
    protected Vector gfLogic;
    protected NormalGroupBreaker breaker;
    protected boolean specifiedOrder;
    protected boolean keepSpecOther;
    /**
     * True by default, so a level counts as sorted by the server until setSortByServer(false) is
     * called on it.
     */
    protected boolean sortByServer = true;
    protected RecordModelInfo recordModelInfo;
    /** The data buffer that groups records by this layout. */
    protected Object dataBuffer;
    protected int id;
    /** The columns whose values each group of this level keeps (indexes in the record model). */
    protected int[] dbFieldIndexes;

    /**
     * Links this model below prev as its last step, so a new model is reachable from
     * prev.nextGroupModel() as soon as it is built.
     */
    public GroupModel(DbColDesc groupColumn, DbColDesc reprocess, GroupModel prev, int groupId,
            int topN, int order, int reOrder, String otherName) {
        this.groupColumn = groupColumn;
        this.reprocess = reprocess;
        this.groupId = groupId;
        this.modelId = groupId;
        this.topN = topN;
        this.order = order;
        this.reOrder = reOrder;
        this.otherName = otherName;
        setPrevGroupModel(prev);
    }

    public GroupModel(DbColDesc groupColumn, DbColDesc reprocess, GroupModel prev, int groupId,
            int topN, int order, int reOrder, String otherName, int bottomN) {
        // Runs the shorter constructor first, so the model is already linked to prev when bottomN
        // is set.
        this(groupColumn, reprocess, prev, groupId, topN, order, reOrder, otherName);
        this.bottomN = bottomN;
    }

    public static String getStringForOrder(int order) {
        return GroupConstant.getStringForOrder(order);
    }

    public static int getOrderForString(String name) {
        return GroupConstant.getOrderForString(name);
    }

    /** 0 for a plain level; the parallel models give 5. */
    public int getType() {
        return 0;
    }

    public GroupModel prevGroupModel() {
        return prev;
    }

    public GroupModel nextGroupModel() {
        return next;
    }

    /** Links this model below the given one. */
    public void setPrevGroupModel(GroupModel prev) {
        this.prev = prev;
        if (prev != null) {
            // Replaces any model prev pointed to before, so the chain walks to whichever model was
            // linked under prev last.
            prev.next = this;
        }
    }

    /** The model after this one when all models of the layout are walked from the root. */
    public GroupModel nextToMe() {
        return next;
    }

    /** The first leaf model at or below this one. */
    public GroupModel getLeaf() {
        // Returns the first leaf found going down, for example the leaf in root, A, leaf when
        // called on root; null when no model below is a leaf of either kind.
        for (GroupModel m = this; m != null; m = m.nextToMe()) {
            if (m instanceof LeafGroupModel || m instanceof ParaLeafGroupModel) {
                return m;
            }
        }
        return null;
    }

    /** The last leaf model at or below this one. */
    public GroupModel getLastLeaf() {
        GroupModel leaf = null;
        // Keeps overwriting the result instead of returning early, so the deepest leaf in the
        // chain wins.
        for (GroupModel m = this; m != null; m = m.nextToMe()) {
            if (m instanceof LeafGroupModel || m instanceof ParaLeafGroupModel) {
                leaf = m;
            }
        }
        return leaf;
    }

    /**
     * The model at or below this one that groups by the given name (ignoring case); this model
     * itself when none does.
     */
    public GroupModel jumpGMByParam(String name) {
        // A null name skips the loop and returns this; otherwise each model is tried by its plain
        // and its full name, so either form of the name finds the level.
        for (GroupModel m = this; m != null && name != null; m = m.nextToMe()) {
            if (name.equalsIgnoreCase(m.getGroupByName()) || name.equalsIgnoreCase(m.getFullGroupByName())) {
                return m;
            }
        }
        return this;
    }

    /** The name of the column the level groups by; "" for the root, which groups by nothing. */
    public String getGroupByName() {
        // A missing column and a column without a name both give the same result as the root.
        return groupColumn == null || groupColumn.getColName() == null ? "" : groupColumn.getColName();
    }

    /** The group-by name, followed by the special function after the delimiter when there is one. */
    public String getFullGroupByName() {
        String name = getGroupByName();
        // With group column Region and specFuncName Sum the result is Region, then AggDesc.delim,
        // then Sum; without a special function it is only Region.
        return specFuncName == null ? name : name + jet.formula.AggDesc.delim + specFuncName;
    }

    public GroupModel dup() {
        try {
            // Object.clone gives a shallow copy, so the duplicate shares prev, next, the filter
            // vectors, the breaker and dbFieldIndexes with this model, and prev still points only
            // to the original.
            return (GroupModel) clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch only turns the checked exception into
            // an unchecked error.
            throw new InternalError(e.toString());
        }
    }

    /** Whether no level of the layout needs its records sorted by the engine. */
    public boolean isAllSortByServer() {
        GroupModel root = this;
        // Climbs to the root first, so the answer is the same whichever level of the layout is
        // asked.
        while (root.prev != null) {
            root = root.prev;
        }
        for (GroupModel m = root; m != null; m = m.nextToMe()) {
            if (!m.sortByServer) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the records of the grouping come in the order of the buffer they are read from, as
     * they do when no level is sorted by the engine.
     */
    public boolean isSameToBuffer() {
        return isAllSortByServer();
    }

    /** The depth of the level: 0 for the root, 1 for the level below it, and so on. */
    public int getGroupLevel() {
        int level = 0;
        // Counts prev links rather than reading groupId: in root, A, B the model B gives 2, even
        // if its groupId was set to something else.
        for (GroupModel m = prev; m != null; m = m.prev) {
            level++;
        }
        return level;
    }

    /** Starts a new grouping pass, not counted yet; a reused grouping keeps its counts. */
    public void initRefresh(boolean reuse) {
        // With reuse the counts and detailGroup from the earlier pass are kept as they are.
        if (!reuse) {
            groupCount = -1;
            recordCount = -1;
            detailGroup = null;
        }
    }

    public void endRefresh() {
    }

    /**
     * Marks count columns from start of the given descriptors as the values each group of this
     * level keeps, by their index in the record model.
     */
    public void setDBFieldValues(DbColDesc[] descs, int start, int count, RecordModelInfo rmi) {
        // Each call replaces the whole array; a count of 0 leaves an empty array rather than null.
        dbFieldIndexes = new int[count];
        for (int i = 0; i < count; i++) {
            DbColDesc d = descs[start + i];
            // Without a RecordModelInfo the index is the position in descs, so start 2 and count 2
            // give 2 and 3; with one, each column is looked up by its name.
            dbFieldIndexes[i] = rmi == null ? start + i : rmi.indexOfCell(d.getColName());
        }
    }

    public int[] getDBFieldIndexes() {
        return dbFieldIndexes;
    }

    public void setGroupFilter(Vector filters, Vector logic) {
        // Stores the two vectors as given, so later changes made through the same references are
        // seen by this model.
        groupFilter = filters;
        gfLogic = logic;
    }

    public Vector getGroupfilter() {
        return groupFilter;
    }

    public Vector getGFLogic() {
        return gfLogic;
    }

    public void setBreaker(NormalGroupBreaker breaker) {
        this.breaker = breaker;
        // Clears the specified-order flag but leaves keepSpecOther as it was; whichever of this
        // and setSpecifiedOrder runs last decides how the level breaks.
        this.specifiedOrder = false;
    }

    public NormalGroupBreaker getBreaker() {
        return breaker;
    }

    /** Groups the level in a specified order: the breaker puts each record in a named group. */
    public void setSpecifiedOrder(RangGroupBreaker breaker, boolean keepOthers) {
        // The range breaker is stored in the same field, so getBreaker returns it typed as
        // NormalGroupBreaker.
        this.breaker = breaker;
        this.specifiedOrder = true;
        this.keepSpecOther = keepOthers;
    }

    public boolean isSpecifiedOrder() {
        return specifiedOrder;
    }

    public boolean isKeepSpecOther() {
        return keepSpecOther;
    }

    public DbColDesc getPreprocess() { return groupColumn; }
    public void setPreprocess(DbColDesc groupColumn) { this.groupColumn = groupColumn; }
    public DbColDesc getReprocess() { return reprocess; }
    public void setReprocess(DbColDesc reprocess) { this.reprocess = reprocess; }
    public int getGroupIndex() { return groupId; }
    public void setGroupIndex(int groupId) { this.groupId = groupId; }
    public int getTopN() { return topN; }
    public void setTopN(int topN) { this.topN = topN; }
    public int getBottomN() { return bottomN; }
    public void setBottomN(int bottomN) { this.bottomN = bottomN; }
    public int getOrderBeforeGrouping() { return order; }
    public int getReOrder() { return reOrder; }
    public void setReOrder(int reOrder) { this.reOrder = reOrder; }
    public String getOtherName() { return otherName; }
    public void setOtherName(String otherName) { this.otherName = otherName; }
    public DbColDesc getSpecFunc() { return specFunc; }
    public void setSpecFunc(DbColDesc specFunc) { this.specFunc = specFunc; }
    public DbColDesc getSpecGroupName() { return specGroupName; }
    public void setSpecGroupName(DbColDesc specGroupName) { this.specGroupName = specGroupName; }
    public Object getModelCreater() { return modelCreater; }
    public void setModelCreater(Object modelCreater) { this.modelCreater = modelCreater; }
    public String getKeyName() { return keyName; }
    public void setKeyName(String keyName) { this.keyName = keyName; }
    public boolean isSortByServer() { return sortByServer; }
    public void setSortByServer(boolean sortByServer) { this.sortByServer = sortByServer; }
    public RecordModelInfo getRecordModelInfo() { return recordModelInfo; }
    public void setRecordModelInfo(RecordModelInfo info) { this.recordModelInfo = info; }
    public void setDataBuffer(Object dataBuffer) { this.dataBuffer = dataBuffer; }
    public int getID() { return id; }
    public void setID(int id) { this.id = id; }

    /** The root group of a group tree laid out by this model and the ones below it. */
    public GroupImpl createRootGroup(Group parent, DbValue value, boolean root) {
        // The parent is cast to GroupImpl, so a parent of another Group type throws
        // ClassCastException; null is allowed.
        return new GroupImpl(this, (GroupImpl) parent, value, root);
    }

    /** The root group of a tree that groups the records as they are added. */
    public GroupImpl createGroup(Group parent, DbValue value) {
        // Always builds with the root flag set to true.
        return createRootGroup(parent, value, true);
    }

    /** The root group of a tree read straight from a record model's cursor. */
    public GroupImpl createDirectGroup(Group parent, DbValue value, boolean available, JRecordModel recordModel) {
        // The available flag and the record model are not used here, so this builds the same group
        // as createGroup.
        return createRootGroup(parent, value, true);
    }

    /** -1: a plain model belongs to no branch. */
    public int getBranchIdx() {
        return -1;
    }

    public String toString() {
        // For a GroupModel at index 1 grouping by Region this gives the class name followed by [1,
        // Region].
        return getClass().getName() + "[" + groupId + ", " + getGroupByName() + "]";
    }
}
