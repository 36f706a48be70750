/*
 * Merges the max and min slots of leftNode into rightNode using compareTo, after the base step has
 * merged count and row IDs. On a tie the leftNode value is kept, and maxes A and C give C.
 */
package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;

public class ComparableAggregator extends AAggregatorNode {

  public ComparableAggregator(int nodeValueIndex) {
    super(nodeValueIndex);
  }

  public void aggregate(ANode rightNode, ANode leftNode, boolean aggregateMeasure) throws DSException {
    super.aggregate(rightNode, leftNode, aggregateMeasure);
    // value slots: 0 max, 1 min
    Comparable[] left = (Comparable[]) rightNode.getValues(nodeValueIndex);
    Comparable[] right = (Comparable[]) leftNode.getValues(nodeValueIndex);
    Comparable max = (left[0].compareTo(right[0]) > 0) ? left[0] : right[0];
    Comparable min = (left[1].compareTo(right[1]) < 0) ? left[1] : right[1];
    rightNode.replace(nodeValueIndex, max, min);
  }
}
