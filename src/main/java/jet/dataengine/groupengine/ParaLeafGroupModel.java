/*
 * Leaf level of one branch of a parallel layout. Like the plain leaf model, it owns a lazily made
 * LeafGroupList and an in-leaf sort model, and adds removeSelf to unhook itself from the branch
 * structure.
 */
package jet.dataengine.groupengine;

import jet.connect.DbColDesc;

/**
 * The leaf level of a branch of a parallel group layout.
 */
public class ParaLeafGroupModel extends ParaGroupModel {
    protected LeafGroupList list;
    protected ParaGroupModel sortGroupInLeaf;

    public ParaLeafGroupModel(DbColDesc preprocess, DbColDesc reprocess, ParaGroupModel prev, int groupIndex,
            int topN, int order, int reOrder, String otherName) {
        super(preprocess, reprocess, prev, groupIndex, topN, order, reOrder, otherName);
    }

    public ParaLeafGroupModel(DbColDesc preprocess, DbColDesc reprocess, ParaGroupModel prev, int groupIndex,
            int topN, int order, int reOrder, String otherName, int bottomN) {
        super(preprocess, reprocess, prev, groupIndex, topN, order, reOrder, otherName, bottomN);
    }

    public LeafGroupList getList() {
        if (list == null) {
            list = new LeafGroupList(this);
        }
        return list;
    }

    public ParaGroupModel getSortGroupInLeaf() {
        return sortGroupInLeaf;
    }

    public void setSortGroupInLeaf(ParaGroupModel sortGroup) {
        this.sortGroupInLeaf = sortGroup;
    }

    /**
     * Takes this leaf out of the layout whose root is given. A leaf that heads the first
     * branch hands that place to its first sibling; when it was the root, that sibling is the
     * new root and is returned, otherwise null.
     */
    public GroupModel removeSelf(ParaGroupModel root) {
        // A sibling leaf only leaves its brother's vector and name table; prev links are not
        // changed.
        if (brother != null) {
            brother.siblings.removeElement(this);
            if (brother.siblingBranches != null && branchName != null) {
                brother.siblingBranches.remove(branchName);
            }
            brother = null;
            return null;
        }
        // A head with no siblings just detaches from the level above.
        if (siblings == null || siblings.isEmpty()) {
            if (prev != null && prev.next == this) {
                prev.next = null;
            }
            return null;
        }
        ParaGroupModel first = (ParaGroupModel) siblings.elementAt(0);
        first.brother = null;
        // Re-adding the remaining siblings through first.addSibling points their brother at first
        // and renumbers them 1, 2, ... in their old order.
        for (int i = 1; i < siblings.size(); i++) {
            ParaGroupModel s = (ParaGroupModel) siblings.elementAt(i);
            first.addSibling(s.getBranchName(), s);
        }
        // first takes over this leaf's parent link and, when this leaf was the parent's next, that
        // place too.
        first.prev = prev;
        if (prev != null && prev.next == this) {
            prev.next = first;
        }
        // Clearing both collections detaches this leaf from its former siblings.
        siblings = null;
        siblingBranches = null;
        return this == root ? first : null;
    }
}
