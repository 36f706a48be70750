/*
 * Fills a record's group columns and summary formula cells from one leaf group and all its
 * ancestors. The leaf is chosen either by index into leafGroups or by finding the group whose
 * record indexes hold the record's position. Both paths share the private fill walk, and callers
 * add groups through the live vector that getLeafGroups returns.
 */
package jet.dataengine.groupengine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbValue;
import jet.connect.Groupable;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.IntVector;

/**
 * The leaf groups of one leaf model, in the order they were made. A grouped record keeps the
 * index of its leaf group in its first cell; getValues fills the record's group columns and
 * summary formula cells from that leaf group and its parents.
 */
public class LeafGroupList implements Groupable, Cloneable {
    protected GroupModel leafModel;
    /**
     * Position in this vector is the index getValues takes.
     */
    protected Vector leafGroups = new Vector();

    public LeafGroupList(LeafGroupModel leafModel) {
        this.leafModel = leafModel;
    }

    public LeafGroupList(ParaLeafGroupModel leafModel) {
        this.leafModel = leafModel;
    }

    public GroupModel getLeafModel() {
        return leafModel;
    }

    public Vector getLeafGroups() {
        return leafGroups;
    }

    /** Fills the record's group columns from the leaf group of the given index. */
    public void getValues(int index, JRecord record) {
        // Out-of-range indexes, -1 included, leave the record untouched.
        if (index >= 0 && index < leafGroups.size()) {
            fill((Group) leafGroups.elementAt(index), record);
        }
    }

    /** Fills the record's group columns from the leaf group that holds the record's position. */
    public void getValuesByRecordNumber(JRecord record) {
        int position = record.getPosition();
        // The first group containing the position wins; no match leaves the record unchanged.
        for (int i = 0; i < leafGroups.size(); i++) {
            Group g = (Group) leafGroups.elementAt(i);
            IntVector records = g.getRecordIndexs();
            if (records != null && records.contains(position)) {
                fill(g, record);
                return;
            }
        }
    }

    private static void fill(Group group, JRecord record) {
        // Goes leaf first, then each parent up to the root, so where levels map the same cell the
        // outermost level's value remains.
        for (Group g = group; g != null; g = g.getParent()) {
            GroupModel model = g.getGroupModel();
            int[] indexes = model == null ? null : model.getDBFieldIndexes();
            DbValue[] values = g.getDbFieldValues();
            // Indexes and values pair by position up to the shorter array; a negative index or a
            // null value skips that cell.
            for (int i = 0; indexes != null && values != null && i < indexes.length && i < values.length; i++) {
                if (indexes[i] >= 0 && values[i] != null) {
                    record.getCell(indexes[i]).set(values[i]);
                }
            }
            // the values of the group's summary formulas (GroupImpl.summarize)
            Hashtable fv = g instanceof GroupImpl ? ((GroupImpl) g).formulaValues : null;
            // Only GroupImpl groups carry formula values; names with no matching record cell are
            // skipped.
            for (Enumeration e = fv == null ? null : fv.keys(); e != null && e.hasMoreElements();) {
                String name = (String) e.nextElement();
                int cell = record.indexOfCell(name);
                if (cell >= 0)
                    record.getCell(cell).set((DbValue) fv.get(name));
            }
        }
    }

    /** Forgets the leaf groups. */
    public void clear() {
        leafGroups.removeAllElements();
    }

    /** A list of the same leaf model with its own copy of the group vector. */
    public Object clone() {
        try {
            LeafGroupList copy = (LeafGroupList) super.clone();
            // Vector.clone is shallow: the copy gets its own vector but shares the Group objects
            // and the leaf model.
            copy.leafGroups = (Vector) leafGroups.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
