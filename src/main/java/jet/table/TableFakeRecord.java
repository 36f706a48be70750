/*
 * Empty JRecord returned by TableFakeGroupTree.fetchRecord. It holds no cells and has no model.
 * Positioning, refresh and update calls do nothing, and every lookup returns null or 0.
 */
package jet.table;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * This is a fake record that holds no data.
 */
class TableFakeRecord implements JRecord {

  public void setPosition(int pos) {

  }

  public void setRecordIndex(int index) {

  }

  public void setRowID(int rowID) throws DSException {

  }

  public int getRowID() throws DSException {
    return 0;
  }

  public int getPosition() {
    return 0;
  }

  /**
   * Callers get null rather than an empty value, so reading a cell from this record gives nothing
   * to call methods on.
   */
  public DbValue getCell(int col) {
    return null;
  }

  public DbValue getCell(DbColDesc dcolDesc) {
    return null;
  }

  public DbValue[] getValueArray() {
    return null;
  }

  public DbValue getCell(String colName) {
    return null;
  }

  /**
   * Reports zero columns, so a loop over columnCount or size does no work.
   */
  public int columnCount() {
    return 0;
  }

  public JRecordModel getRecordModel() {
    return null;
  }

  public JDbBufferCursor getDependCursor() {
    return null;
  }

  public void refresh() {

  }

  public void refresh(boolean ownBuffer) {

  }

  public void refresh(int cursor) {

  }

  public void refresh(String name) {

  }

  public void refresh(DbColDesc dbdesc) {

  }

  public void update(int cursor) {

  }

  public void update() {

  }

  public void update(String name) {

  }

  public void update(DbColDesc dbdesc) {

  }

  /**
   * Always 0, whatever setRecordIndex was given, since no index is stored.
   */
  public int getRecordIndex() {
    return 0;
  }

  public int size() {
    return 0;
  }

  public int indexOfCell(String name) {
    return 0;
  }

  public DbValueable getValue(int idx) {
    return null;
  }

  public DbValueable getValue(String cName) {
    return null;
  }

}
