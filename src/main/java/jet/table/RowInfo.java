package jet.table;

import java.util.List;

import jet.datastream.TOCNode;
import jet.report.table.JetRptTableRowObject;

/**
 * One output row or group marker position produced by OrganizeData.
 */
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
   * Leaves dataCells and tocNode unset in the copy. rowCells is shared with the original, not
   * duplicated.
   */
  RowInfo copy()
  {
    RowInfo setNew = new RowInfo();

    setNew.rowSeq = this.rowSeq;
    setNew.recordIndex=recordIndex;
    setNew.fromRecord=fromRecord;
    setNew.heightInBody=heightInBody;
    setNew.heightHorizontal=heightHorizontal;
    setNew.repeatSign = repeatSign;
    setNew.rowCells = this.rowCells;
    setNew.rowObject= rowObject;
    setNew.groupInfo = groupInfo;
    setNew.spanCount = spanCount;
       setNew.blockIndex=blockIndex;



    return setNew;
  }
}
