/*
 * Middle-level aggregator that rolls a child node into its parent by adding the child's count for
 * this measure slot to the parent's count, so 4 plus 6 gives 10. update is not supported and
 * throws.
 */
package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;

public abstract class AMiddleNodeAggregatorBaseDetail extends AAggregator {
  protected final int nodeValueIndex;

  protected AMiddleNodeAggregatorBaseDetail(int nodeValueIndex) {
    this.nodeValueIndex = nodeValueIndex;
  }

  public void aggregate(ANode appendNode, Object appendedNode) throws DSException {
    ANode appendedANode = (ANode) appendedNode;
    long appendedCount = appendNode.getCount(nodeValueIndex) + appendedANode.getCount(nodeValueIndex);
    appendNode.setCount(nodeValueIndex, appendedCount);
  }

  public void update(ANode appendNode, Object appendedNode) throws DSException {
    throw new UnsupportedOperationException();
  } 
}
