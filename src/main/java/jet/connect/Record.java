/*
 * Gives row access over record data. Cells are read by position, by descriptor or by name, and
 * setRecordIndex with refresh selects and re-reads the row.
 */
package jet.connect;

/**
 * One row of values, read cell by cell: by position, by column descriptor or by column name.
 * refresh reads the row at the record's position again; setRecordIndex moves it to another row.
 */
public interface Record {
    DbValue getCell(int index);

    DbValue getCell(DbColDesc desc);

    DbValue getCell(String name);

    /** The live cells, one a column. */
    DbValue[] getValueArray();

    void refresh(boolean skipGroup);

    void setRecordIndex(int index);
}
