/*
 * Cells are reached by column index, column description or name, and indexOfCell turns a name into
 * an index. The refresh and update overloads that take a column work on that one cell, while the
 * forms without arguments cover the whole row.
 */
package jet.dataengine.api.dbbuffer;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.util.DbValueable;

/**
 * One row of a data buffer. The cells are the live values; refresh reads the row at the
 * record's position from its cursor into the cells, update writes the cells back.
 */
public interface JRecord extends Record {
    void setPosition(int position);

    int getPosition();

    void setRecordIndex(int index);

    int getRecordIndex();

    void setRowID(int rowID) throws DSException;

    int getRowID() throws DSException;

    DbValue getCell(int index);

    DbValue getCell(DbColDesc desc);

    DbValue getCell(String name);

    DbValue[] getValueArray();

    DbValueable getValue(int index);

    DbValueable getValue(String name);

    int indexOfCell(String name);

    int columnCount();

    int size();

    JRecordModel getRecordModel();

    JDbBufferCursor getDependCursor();

    void refresh();

    void refresh(boolean flag);

    void refresh(int index);

    void refresh(String name);

    void refresh(DbColDesc desc);

    void update();

    void update(int index);

    void update(String name);

    void update(DbColDesc desc);
}
