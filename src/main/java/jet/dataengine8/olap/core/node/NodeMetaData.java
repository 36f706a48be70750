/*
 * Settings handed to Node.write. keepRowID decides whether the row IDs go into the record or a -1
 * takes their place.
 */
package jet.dataengine8.olap.core.node;

/**
 * What a node keeps when it is written to the swap cache: the number of measures, and whether
 * its row IDs are kept (leaf nodes whose distinct counts reread their rows) or dropped.
 */
public class NodeMetaData {
  private final int measureCount;

  private final boolean keepRowID;

  public NodeMetaData(int measureCount, boolean keepRowID) {
    this.measureCount = measureCount;
    this.keepRowID = keepRowID;
  }

  public int getMeasureCount() {
    return measureCount;
  }

  public boolean isKeepRowID() {
    return keepRowID;
  }
}
