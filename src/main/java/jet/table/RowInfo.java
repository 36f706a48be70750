/*
 * Holds one laid-out table row: its source record, heights, sequence number, cell layout, leaf
 * block, TOC node, repeat sign and owning group.
 */
package jet.table;

import java.util.List;

import jet.datastream.TOCNode;
import jet.report.table.JetRptTableRowObject;

class RowInfo
{
  List dataCells;

  RepeatSign repeatSign = null;

  int recordIndex;

  boolean fromRecord;

  int heightInBody;

  int heightHorizontal;

  int rowSeq;

  List rowCells;

  int spanCount;

  int blockIndex;

  TOCNode tocNode;

  JetRptTableRowObject rowObject;

  TableGroupInfo groupInfo;

  /**
   * Makes a shallow copy that shares rowCells, repeatSign, rowObject and groupInfo; dataCells and
   * tocNode are not copied.
   */
  RowInfo copy()
  {
    RowInfo copy = new RowInfo();

    copy.rowSeq = this.rowSeq;
    copy.recordIndex=recordIndex;
    copy.fromRecord=fromRecord;
    copy.heightInBody=heightInBody;
    copy.heightHorizontal=heightHorizontal;
    copy.repeatSign = repeatSign;
    copy.rowCells = this.rowCells;
    copy.rowObject= rowObject;
    copy.groupInfo = groupInfo;
    copy.spanCount = spanCount;
       copy.blockIndex=blockIndex;



    return copy;
  }
}
