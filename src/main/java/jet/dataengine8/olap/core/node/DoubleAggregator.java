/*
 * Merges the double value slots of leftNode into rightNode after the base count and row ID step.
 * It takes the max of the maxes and the min of the mins, and adds the sums and the square sums, so
 * sums 1.5 and 2.5 give 4.0.
 */
package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;

public class DoubleAggregator extends AAggregatorNode {
  public DoubleAggregator(int nodeValueIndex) {
    super(nodeValueIndex);
  }

  public void aggregate(ANode rightNode, ANode leftNode, boolean aggregateMeasure) throws DSException {
    super.aggregate(rightNode, leftNode, aggregateMeasure);
    // value slots: 0 max, 1 min, 2 sum, 3 square sum
    double[] left = (double[]) rightNode.getValues(nodeValueIndex);
    double[] right = (double[]) leftNode.getValues(nodeValueIndex);
    // Math.max and Math.min return NaN if either side is NaN.
    double max = Math.max(left[0], right[0]);
    double min = Math.min(left[1], right[1]);
    double sum = left[2] + right[2];
    double sqrSum = left[3] + right[3];
    rightNode.replace(nodeValueIndex, max, min, sum, sqrSum);
  }
}
