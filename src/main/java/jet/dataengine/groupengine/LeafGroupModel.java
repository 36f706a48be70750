/*
 * Last level of a plain group layout, owning the LeafGroupList that resolves each record's leaf
 * group and an optional model that orders records within leaves.
 */
package jet.dataengine.groupengine;

import jet.connect.DbColDesc;

/**
 * The last level of a group layout, whose groups hold the records. Its list (the Groupable of
 * the record model) finds the leaf group of each record; a sort group orders the records
 * inside the leaves.
 */
public class LeafGroupModel extends GroupModel {
    protected LeafGroupList list;
    /**
     * Null until setSortGroupInLeaf is called.
     */
    protected GroupModel sortGroupInLeaf;

    public LeafGroupModel(DbColDesc preprocess, DbColDesc reprocess, GroupModel prev, int groupIndex,
            int topN, int order, int reOrder, String otherName) {
        super(preprocess, reprocess, prev, groupIndex, topN, order, reOrder, otherName);
    }

    public LeafGroupModel(DbColDesc preprocess, DbColDesc reprocess, GroupModel prev, int groupIndex,
            int topN, int order, int reOrder, String otherName, int bottomN) {
        super(preprocess, reprocess, prev, groupIndex, topN, order, reOrder, otherName, bottomN);
    }

    /**
     * Created on the first call and kept, so every caller shares one list tied to this model.
     */
    public LeafGroupList getList() {
        if (list == null) {
            list = new LeafGroupList(this);
        }
        return list;
    }

    public GroupModel getSortGroupInLeaf() {
        return sortGroupInLeaf;
    }

    public void setSortGroupInLeaf(GroupModel sortGroup) {
        this.sortGroupInLeaf = sortGroup;
    }
}
