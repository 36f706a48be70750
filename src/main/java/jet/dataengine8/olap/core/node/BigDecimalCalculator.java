/*
 * Derives statistics for a BigDecimal measure slot from its stored max, min, sum and square sum,
 * plus the count supplied by the base calculator. Each method fills the caller's DataValue, tags
 * the result with type code 3, and returns it. Variance and standard deviation are built on
 * sumSquaredDeviation, and an unset max or min is detected by identity with the InitValue
 * sentinel.
 */
package jet.dataengine8.olap.core.node;

import java.math.BigDecimal;
import java.math.MathContext;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregateException;
import jet.dataengine8.olap.util.DataValue;
import jet.dataengine8.util.SFT;

public class BigDecimalCalculator extends ACalculator {

  protected BigDecimalCalculator(ICountCalculator countCalculator, int nodeValueIndex, int baseType) {
    super(countCalculator, nodeValueIndex, baseType);
  }

  protected DataValue max(ANode node, DataValue dataValue) throws DSException, AggregateException {
    BigDecimal maxValue = getValue(node, 0);
    // The test is identity, not equals: only the sentinel object itself means the slot never took
    // a value, and in that case null is returned.
    if (maxValue == InitValue.maxBigDecimal) {
      dataValue.set(3, null);
      return dataValue;
    }
    dataValue.set(3, maxValue);
    return dataValue;
  }

  protected DataValue min(ANode node, DataValue dataValue) throws DSException {
    BigDecimal minValue = getValue(node, 1);
    if (minValue == InitValue.minBigDecimal) {
      dataValue.set(3, null);
      return dataValue;
    }
    dataValue.set(3, minValue);
    return dataValue;
  }

  protected DataValue squareSum(ANode node, DataValue dataValue) throws DSException {
    dataValue.set(3, getValue(node, 3));
    return dataValue;
  }

  protected DataValue sum(ANode node, DataValue dataValue) throws DSException {
    dataValue.set(3, getValue(node, 2));
    return dataValue;
  }

  protected DataValue variance(ANode node, DataValue dataValue) throws DSException {
    long count = getCount(node);
    // With 0 or 1 rows the sample variance is undefined, so null is returned with type code 0.
    if (count <= 1) {
      dataValue.set(0, null);
      return dataValue;
    }
    BigDecimal varianceValue = sumSquaredDeviation(node);
    // The factor is built from a double, so it carries binary rounding. For values 1, 2, 3 the
    // deviation sum 2 times 0.5 gives 1.
    BigDecimal countBigDecimal = new BigDecimal(1.0 / (count - 1));
    varianceValue = varianceValue.multiply(countBigDecimal);
    dataValue.set(3, varianceValue);
    return dataValue;
  }

  protected DataValue populationVariance(ANode node, DataValue dataValue) throws DSException {
    long count = getCount(node);
    // Unlike the sample forms, 0 or 1 rows yield zero here. For 1, 2, 3 the result is 2 times the
    // double 1/3, about 0.667.
    if (count <= 1) {
      dataValue.set(3, SFT.ZERO_BIGDECIMAL);
      return dataValue;
    }
    BigDecimal varianceValue = sumSquaredDeviation(node);
    BigDecimal countBigDecimal = new BigDecimal(1.0 / count);
    varianceValue = varianceValue.multiply(countBigDecimal);
    dataValue.set(3, varianceValue);
    return dataValue;
  }

  protected DataValue stdDev(ANode node, DataValue dataValue) throws DSException {
    long count = getCount(node);
    if (count <= 1) {
      dataValue.set(0, null);
      return dataValue;
    }
    BigDecimal varianceValue = sumSquaredDeviation(node);
    // variance
    double variance = varianceValue.divide(new BigDecimal((double) (count - 1)), MathContext.DECIMAL128).doubleValue();
    double sqrt = Math.sqrt(variance);
    dataValue.set(3, new BigDecimal(sqrt));
    return dataValue;
  }

  protected DataValue populationStdDev(ANode node, DataValue dataValue) throws DSException {
    long count = getCount(node);
    if (count <= 1) {
      dataValue.set(0, null);
      return dataValue;
    }
    BigDecimal varianceValue = sumSquaredDeviation(node);
    // variance
    double variance = varianceValue.divide(new BigDecimal((double) count), MathContext.DECIMAL128).doubleValue();
    double sqrt = Math.sqrt(variance);
    dataValue.set(3, new BigDecimal(sqrt));
    return dataValue;
  }

  protected DataValue average(ANode node, DataValue dataValue) throws DSException {
    BigDecimal sum = getValue(node, 2);
    long count = getCount(node);
    // An empty node has no average. Otherwise a sum of 6 over 3 rows gives 6 times the double 1/3,
    // about 2.
    if (count == 0) {
      dataValue.set(3, null);
      return dataValue;
    }
    dataValue.set(3, sum.multiply(new BigDecimal(1.0 / count)));
    return dataValue;
  }

  private BigDecimal getValue(ANode node, int index) {
    return ((BigDecimal[]) node.getValues(nodeValueIndex))[index];
  }

  /**
   * Sum of squared deviations as sqrSum - (sum / count) * sum. For values 1, 2, 3: 14 - 2 * 6 = 2.
   */
  private BigDecimal sumSquaredDeviation(ANode node) throws DSException {
    BigDecimal[] values = (BigDecimal[]) node.getValues(nodeValueIndex);
    BigDecimal sum = values[2];
    BigDecimal sqrSum = values[3];
    BigDecimal varianceValue = sqrSum.subtract(sum.divide(BigDecimal.valueOf(getCount(node)), MathContext.DECIMAL128).multiply(sum));
    return varianceValue;
  }
}
