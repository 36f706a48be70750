/*
 * Builds and caches, for each group, the positions of that group's columns in a record model.
 * resolveColumnIndexes looks up each column by a name built from the group column or the
 * aggregation, and then stores the result array in indexTable under the group's id.
 */
package jet.dataengine.groupengine;

import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.formula.AggDesc;
import jet.formula.Aggregation;
import jet.util.IntKeyHashtable;

class CubeInfo {
    /**
     * Maps a group id to the index array last resolved for it; a second call for the same id
     * replaces the earlier entry.
     */
    IntKeyHashtable indexTable;

    CubeInfo() {
        indexTable = new IntKeyHashtable();
    }

    int[] resolveColumnIndexes(GroupModel gm, JRecordModel rmodel, Aggregation[] aggs) {
        int aggIdx;
        Aggregation agg = null;
        AggDesc aggdes = null;

        int[] indexes;

        // Layout is 0 for key, 1 for value, 2 for record index, then one slot per aggregation; an
        // empty aggs array also yields length 3.
        if (aggs != null)
            indexes = new int[aggs.length + 2 + 1];
        else
            indexes = new int[3];

        String groupName = gm.groupColumn.getColName();

        indexes[0] = rmodel.indexOfCell(groupName + "_KEY");
        indexes[1] = rmodel.indexOfCell(groupName + "_VALUE");
        indexes[2] = rmodel.indexOfCell("RecordIndex");

        // True only when aggs is non-null and non-empty, so aggs is never dereferenced when it is
        // null here.
        if (indexes.length > 3) {
            for (int i = 0; i < aggs.length; i++) {
                agg = aggs[i];
                aggdes = agg.getAggDesc();

                // aggregation code 5 has no column of its own
                if (aggdes.aggCode != 5) {
                    // For example, fieldname "Sales" with a code that maps to "Sum" looks up
                    // "Sales_Sum"; skipped code-5 slots keep the int default 0.
                    aggIdx = rmodel.indexOfCell(aggdes.fieldname + "_" + AggDesc.mapCodeToString(aggdes.aggCode));
                    indexes[3 + i] = aggIdx;
                }
            }
        }
        indexTable.put(gm.groupId, indexes);

        return indexes;
    }
}
