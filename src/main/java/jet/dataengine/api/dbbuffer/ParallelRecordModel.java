/*
 * The constructor stores the query layout as given and hands the branch groupables to the base
 * class, so getGroupables returns that table by branch name. Branch order comes from the branch
 * descriptions: getBranchNames puts each name at its branch index. getSubRecordModels walks that
 * list to pick one record model per branch. The other getters return the stored tables and arrays
 * as they were passed.
 */
package jet.dataengine.api.dbbuffer;

import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;

/**
 * The record model of a hierarchical (HDS) query: the columns of all its tables, where each
 * table's columns start (table positions) and how many there are (table lengths), which tables
 * hang below which (table children), the root table, the leaf tables (details), the branch of
 * each field, whether each branch's leaf breaks close all levels, and the leaf group list of
 * each branch (the groupables). Each branch reads its rows with its own record model.
 */
public class ParallelRecordModel extends RecordModelInfo {
    private final int[] map;
    private final Hashtable tableLength;
    private final Hashtable tablePos;
    private final Vector detail;
    private final Hashtable tableChildren;
    private final String root;
    private final Hashtable fieldToBranch;
    private final Hashtable leafDetailSame;
    /**
     * Never null, because a null argument becomes an empty array. A query without descriptions
     * then has no branches and is not parallel.
     */
    private final HDSBranchDescription[] branchDescriptions;

    public ParallelRecordModel(DbColDesc[] colDescs, Hashtable groupables, int[] map, Hashtable tableLength,
            Hashtable tablePos, Vector detail, Hashtable tableChildren, String root, Hashtable fieldToBranch,
            Hashtable leafDetailSame, HDSBranchDescription[] branchDescriptions) {
        super(colDescs);
        setGroupables(groupables);
        this.map = map;
        this.tableLength = tableLength;
        this.tablePos = tablePos;
        this.detail = detail;
        this.tableChildren = tableChildren;
        this.root = root;
        this.fieldToBranch = fieldToBranch;
        this.leafDetailSame = leafDetailSame;
        this.branchDescriptions = branchDescriptions == null ? new HDSBranchDescription[0] : branchDescriptions;
    }

    /** The branch names by branch index. */
    public Vector getBranchNames() {
        // Each branch index must lie in 0 to length minus 1, or the assignment throws
        // ArrayIndexOutOfBoundsException. A repeated index overwrites a name, and an index that no
        // description uses stays null. For example, indexes 1 and 0 for branches A and B give [B,
        // A].
        String[] names = new String[branchDescriptions.length];
        for (int i = 0; i < branchDescriptions.length; i++) {
            names[branchDescriptions[i].getBranchIndex()] = branchDescriptions[i].getBranchName();
        }
        Vector v = new Vector();
        for (int i = 0; i < names.length; i++) {
            v.addElement(names[i]);
        }
        return v;
    }

    /** Whether the query has more than one branch read in parallel. */
    public boolean isParallel() {
        // A query with one branch, or none, is not parallel.
        return branchDescriptions.length > 1;
    }

    /**
     * The record model of each branch, by branch index: the one of the branch's leaf group
     * model, or this model where the leaf has none of its own.
     */
    public RecordModelInfo[] getSubRecordModels() {
        Vector names = getBranchNames();
        RecordModelInfo[] models = new RecordModelInfo[names.size()];
        Hashtable groupables = getGroupables();
        for (int i = 0; i < models.length; i++) {
            // A missing table, a null branch name or a name without an entry gives no list, and so
            // falls back to this model.
            Object list = groupables == null || names.elementAt(i) == null ? null : groupables.get(names.elementAt(i));
            // Only a LeafGroupList carries a leaf model, so any other groupable for the branch
            // also falls back to this model.
            GroupModel leaf = list instanceof LeafGroupList ? ((LeafGroupList) list).getLeafModel() : null;
            models[i] = leaf != null && leaf.getRecordModelInfo() != null ? leaf.getRecordModelInfo() : this;
        }
        return models;
    }

    public int[] getMap() { return map; }
    public Hashtable getTableLength() { return tableLength; }
    public Hashtable getTablePos() { return tablePos; }
    public Vector getDetail() { return detail; }
    public Hashtable getTableChildren() { return tableChildren; }
    public String getRoot() { return root; }
    public Hashtable getLeafDetailSame() { return leafDetailSame; }
}
