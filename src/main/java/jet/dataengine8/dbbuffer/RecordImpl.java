/*
 * Holds one row as an array of DbValue cells, one per column descriptor, plus a parallel backup
 * array of the same length. refresh copies backup values into the cells, and update copies cell
 * values into the backup, so edits to the cells can be rolled back or committed. A cell can be
 * found by index, by column descriptor or by name; a descriptor lookup resolves the name once and
 * stores the index in the descriptor. The row's position is kept apart from the cells and starts
 * at -1.
 */
package jet.dataengine8.dbbuffer;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.util.DSLog;
import jet.util.DbValueable;

public class RecordImpl
    implements JRecord {
  /**
   * Current values in column-descriptor order; getValueArray hands out this array itself, so
   * callers can change the cells in place.
   */
  private final DbValue[] cells;
  /**
   * Snapshot values with the same length and order as cells; only update writes to it and only
   * refresh reads from it.
   */
  private final DbValue[] backup;
  private RecordModel model;
  /**
   * Stays -1 until setPosition or setRecordIndex is called.
   */
  private int recordIndex=-1;
  static DSLog log = DSLog.getDSLog(RecordImpl.class.getName());

  /**
   * Builds its own model from the descriptors and fills cells and backup with separate makeDbValue
   * calls for each descriptor.
   */
  public RecordImpl(DbColDesc[] cds) {
    model = new RecordModel(new RecordModelInfo(cds));
    cells = new DbValue[cds.length];
    for (int i = 0; i < cds.length; i++) {
      cells[i] = DbValue.makeDbValue(cds[i]);
    }
    backup = new DbValue[cds.length];
    for (int i = 0; i < cds.length; i++) {
      backup[i] = DbValue.makeDbValue(cds[i]);
    }
  }

  public RecordImpl(final RecordModelInfo _model) {
    model = new RecordModel(_model);
    final DbColDesc[] cds = _model.getColDescs();
    cells = new DbValue[cds.length];
    for (int i = 0; i < cds.length; i++) {
      cells[i] = DbValue.makeDbValue(cds[i]);
    }
    backup = new DbValue[cds.length];
    for (int i = 0; i < cds.length; i++) {
      backup[i] = DbValue.makeDbValue(cds[i]);
    }
  }

  /**
   * Uses the given model as is, so every record built this way shares that model object.
   */
  public RecordImpl(final RecordModel _model) {
    model = _model;
    final DbColDesc[] cds = model.getColDescs();
    cells = new DbValue[cds.length];
    for (int i = 0; i < cds.length; i++) {
      cells[i] = DbValue.makeDbValue(cds[i]);
    }
    backup = new DbValue[cds.length];
    for (int i = 0; i < cds.length; i++) {
      backup[i] = DbValue.makeDbValue(cds[i]);
    }
  }

  public void setPosition(final int _recordIndex) {
    setRecordIndex(_recordIndex);
  }

  public void setRecordIndex(final int pRecordIndex){
    this.recordIndex=pRecordIndex;
  }
  public int getPosition() {
    return recordIndex;
  }

  public DbValue getCell(final int index) {
    return cells[index];
  }

  /**
   * A descriptor whose index is -1 is resolved by name through the model, and the index is written
   * back into the descriptor, so later lookups with that descriptor skip the name search.
   */
  public DbValue getCell(final DbColDesc cd) {
    if (cd.getColIndex() == -1) {
       final String cdName = cd.getColName();
       cd.setColIndex(model.indexOfCell(cdName));
    }
    return getCell(cd.getColIndex());
  }

  public DbValue[] getValueArray() {
    return cells;
  }

  public DbValue getCell(final String _cellName) {
    return getCell(findColumn(_cellName));
  }

  /**
   * Case-insensitive linear scan over the cells' own descriptors. When the searched name and a
   * column name are both null, the result is 0. With no match it logs a warning and returns -1, so
   * getCell, refresh or update by that name then fail with ArrayIndexOutOfBoundsException.
   */
  private int findColumn(final String _cellName) {
    for(int i=0;i<cells.length;i++){
       final String name = cells[i].getColDesc().getColName();
       if(name==null && _cellName==null) return 0;
       if(name!=null && name.equalsIgnoreCase(_cellName)) return i;
    }
    log.warn(6107,new Object[]{_cellName});
    log.debug("Current RecordModel Column is:");
    return -1;
  }

  public int columnCount() {
    return cells.length ;
  }

  public JRecordModel getRecordModel() {
    return model;
  }

  /**
   * With assertions enabled this throws AssertionError; otherwise it returns null.
   */
  public JDbBufferCursor getDependCursor() {
    assert false;
    return null;
  }

  public void refresh() {
    for(int i=0;i<cells.length;i++){
      cells[i].set( backup[i]);
    }
  }

  /**
   * The flag is ignored; the result is the same as refresh().
   */
  public void refresh(boolean flip) {
    for(int i=0;i<cells.length;i++){
      cells[i].set( backup[i]);
    }
  }

  public void refresh(int cellIndex) {
    cells[cellIndex].set( backup[cellIndex]);
  }

  public void refresh(String cellName) {
    refresh(findColumn(cellName));
  }

  /**
   * Unlike getCell, this does not store the resolved index back into the descriptor.
   */
  public void refresh(DbColDesc cd) {
    if (cd.getColIndex() == -1) refresh(cd.getColName());
    else refresh(cd.getColIndex());
  }

  public void update() {
    for(int i=0;i<cells.length;i++){
      backup[i].set( cells[i]);
    }
  }

  public void update(int cellIndex) {
    backup[cellIndex].set( cells[cellIndex]);
  }

  public void update(String cellName) {
    update(findColumn(cellName));
  }

  public void update(DbColDesc cd) {
     if (cd.getColIndex() == -1) update(cd.getColName());
     else update(cd.getColIndex());
  }

  public int getRecordIndex() {
    return recordIndex;
  }

  public int size() {
    return columnCount();
  }

  public DbValueable getValue(int i) {
    return getCell(i);
  }

  public DbValueable getValue(String sValueName) {
    return getCell(sValueName);
  }

  public int indexOfCell(String sCellName) {
    return model.indexOfCell(sCellName);
  }

  public void setRowID(int id) throws DSException {
    assert false;
  }

  public int getRowID() throws DSException {
    assert false;
    return 0;
  }
}
