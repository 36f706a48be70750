/*
 * Fills the group columns of a record, either for a group picked by index or for the group that
 * the record's own row belongs to.
 */
package jet.connect;

import jet.dataengine.api.dbbuffer.JRecord;

/**
 * Fills the group columns of a record: from the group with the given index, or from the group
 * the record's own row number falls in.
 */
public interface Groupable {
    void getValues(int groupIndex, JRecord record);

    void getValuesByRecordNumber(JRecord record);
}
