/*
 * Merges the BigDecimal value slots of leftNode into rightNode, which has also received the count
 * and row IDs from the base step.
 */
package jet.dataengine8.olap.core.node;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

public class BigDecimalAggregator extends AAggregatorNode {
  public BigDecimalAggregator(int nodeValueIndex) {
    super(nodeValueIndex);
  }

  public void aggregate(ANode rightNode, ANode leftNode, boolean aggregateMeasure) throws DSException {
    super.aggregate(rightNode, leftNode, aggregateMeasure);

    // value slots: 0 max, 1 min, 2 sum, 3 square sum
    BigDecimal[] left = (BigDecimal[]) rightNode.getValues(nodeValueIndex);
    BigDecimal[] right = (BigDecimal[]) leftNode.getValues(nodeValueIndex);
    // Despite its name, left holds rightNode's values, so rightNode is the target. For example,
    // maxes 5 and 7 give 7, and sums 10 and 4 give 14.
    BigDecimal max = left[0].max(right[0]);
    BigDecimal min = left[1].min(right[1]);
    BigDecimal sum = left[2].add(right[2]);
    BigDecimal sqrSum = left[3].add(right[3]);
    rightNode.replace(nodeValueIndex, max, min, sum, sqrSum);
  }
}
