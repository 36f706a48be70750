/*
 * Base merge step for node aggregators. aggregate adds fromNode's count into toNode, so counts 3
 * and 5 give 8, and when aggregateMeasure is true it also appends every row ID of fromNode to
 * toNode. Subclasses call it first and then merge their value slots.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.dataservice.util.IntList;

import jet.dataengine.api.DSException;

public abstract class AAggregatorNode {
  int nodeValueIndex;

  public AAggregatorNode(int nodeValueIndex) {
    this.nodeValueIndex = nodeValueIndex;
  }

  public void aggregate(ANode toNode, ANode fromNode, boolean aggregateMeasure) throws DSException {
    long totalCount = toNode.getCount(nodeValueIndex) + fromNode.getCount(nodeValueIndex);
    toNode.setCount(nodeValueIndex, totalCount);
    if (!aggregateMeasure) {
      return;
    }
    IntList rowID = fromNode.getRowID();
    for (int i = 0, l = rowID.size(); i < l; i ++) {
      toNode.addRowID(rowID.get(i));
    }
  }
}
