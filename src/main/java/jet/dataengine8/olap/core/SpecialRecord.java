/*
 * Holds a single row of cells, one made by DbValue.makeDbValue for each column description, and
 * finds a cell by index, by description or by name. Cells are read and written in place through
 * the returned objects; refresh and setRecordIndex do nothing, since there is one row.
 */
package jet.dataengine8.olap.core;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;

/**
 * A one-row record of its own cells, one a column description, found by the description's column
 * index or name: the input and output cells of a special (date grouping) formula.
 */
class SpecialRecord implements Record {
  private final DbColDesc[] descs;

  private final DbValue[] cells;

  SpecialRecord(DbColDesc[] descs) {
    this.descs = descs;
    this.cells = new DbValue[descs.length];
    for (int i = 0; i < descs.length; i++) {
      cells[i] = DbValue.makeDbValue(descs[i]);
    }
  }

  public DbValue getCell(int index) {
    return cells[index];
  }

  public DbValue getCell(DbColDesc desc) {
    // A description whose column index falls in range is taken by index alone; otherwise the cell
    // is looked up by the description's name.
    if (desc.getColIndex() >= 0 && desc.getColIndex() < cells.length) {
      return cells[desc.getColIndex()];
    }
    return getCell(desc.getColName());
  }

  public DbValue getCell(String name) {
    // Names match ignoring case and the first match wins; no match, or a null name, gives null.
    for (int i = 0; i < descs.length; i++) {
      if (descs[i].getColName() != null && descs[i].getColName().equalsIgnoreCase(name)) {
        return cells[i];
      }
    }
    return null;
  }

  public DbValue[] getValueArray() {
    // The array itself is returned, so changes to it reach the record.
    return cells;
  }

  /** The cells are set by their user; there is no buffer to load them from. */
  public void refresh(boolean skipGroup) {
  }

  public void setRecordIndex(int index) {
  }
}
