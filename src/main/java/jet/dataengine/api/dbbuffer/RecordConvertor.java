/*
 * The constructor works out, once for each pair of models, which source column feeds each target
 * column. Refresh then copies cell by cell through that table, so many records convert without
 * repeating the name lookups.
 */
package jet.dataengine.api.dbbuffer;

import jet.connect.DbColDesc;

/**
 * Copies the cells of records of one model into records of another: each column of the
 * target takes the value of the source column of the same name (ignoring case). An unnamed
 * column (such as the group index in column 0) takes the unnamed source column at the same
 * place; a column the source does not have keeps its value.
 */
public class RecordConvertor {
    private final int[] sourceIndexes;

    public RecordConvertor(JRecordModel from, JRecordModel to) {
        int n = to.countColumns();
        sourceIndexes = new int[n];
        for (int j = 0; j < n; j++) {
            String name = to.getColDesc(j).getColName();
            if (name != null) {
                sourceIndexes[j] = from.indexOfCell(name);
            } else {
                DbColDesc same = j < from.countColumns() ? from.getColDesc(j) : null;
                // -1 marks a target column without a source, and Refresh skips it. An unnamed
                // target column takes the source column at the same place only if that column is
                // unnamed as well.
                sourceIndexes[j] = same != null && same.getColName() == null ? j : -1;
            }
        }
    }

    public void Refresh(JRecord from, JRecord to) {
        for (int j = 0; j < sourceIndexes.length; j++) {
            if (sourceIndexes[j] >= 0) {
                to.getCell(j).set(from.getCell(sourceIndexes[j]));
            }
        }
    }
}
