/*
 * Columns are found by index or by name, and dump writes the model at a nesting level for
 * debugging.
 */
package jet.dataengine.api.dbbuffer;

import jet.connect.DbColDesc;
import jet.connect.Groupable;

/**
 * The columns of the records of a data buffer, and the group layout (Groupable) over them.
 */
public interface JRecordModel {
    int countColumns();

    DbColDesc[] getColDescs();

    DbColDesc getColDesc(int index);

    int indexOfCell(String name);

    Groupable getGroupable();

    void dump(int level);
}
