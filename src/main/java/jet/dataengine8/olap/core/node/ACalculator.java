/*
 * Turns a node's stored slots for one measure into an aggregated value. create picks the numeric
 * or comparable subclass by base type. calculate dispatches on the aggregation type to the
 * subclass's abstract methods, while counts and distinct counts come from the shared count
 * calculator at the measure's slot index. Each result is written into the DataValue the caller
 * passes, and that same object is returned.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.api.datatypes.Types;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregateException;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataengine8.olap.util.DataValue;

/**
 * Computes the aggregation of a measure of a node from its value slots and counts: each
 * aggregation type goes to its method; counts come from the count calculator.
 */
public abstract class ACalculator {
  /**
   * Supplies the row counts and distinct counts for the measure at nodeValueIndex.
   */
  protected final ICountCalculator countCalculator;

  /**
   * Where this measure's slots sit in a node; CubeInstance passes the measure index.
   */
  protected final int nodeValueIndex;

  protected final int baseType;

  protected ACalculator(ICountCalculator countCalculator, int nodeValueIndex, int baseType) {
    this.countCalculator = countCalculator;
    this.nodeValueIndex = nodeValueIndex;
    this.baseType = baseType;
  }

  /** The calculator of a measure of that base type: a number's BigDecimal slots, or max and min. */
  public static ACalculator create(ICountCalculator countCalculator, int nodeValueIndex, int baseType) {
    // Types.isNumeric decides here, as it does for the node aggregator in CubeInstance, so slots
    // merged as BigDecimal are also read as BigDecimal.
    if (Types.isNumeric(baseType)) {
      return new BigDecimalCalculator(countCalculator, nodeValueIndex, baseType);
    }
    return new ComparableCalculator(countCalculator, nodeValueIndex, baseType);
  }

  public int getBaseType() {
    return baseType;
  }

  /**
   * Fills dataValue with the aggregation of the node and returns it. A percentage is computed
   * from the sums by its caller; here it gives the node's sum.
   */
  public DataValue calculate(ANode node, AggregationType type, DataValue dataValue) throws DSException {
    // PERCENTAGE shares the sum branch; CubeInstance then divides the selection's sum by the sum
    // over all records.
    if (type == AggregationType.SUM || type == AggregationType.PERCENTAGE) {
      return sum(node, dataValue);
    } else if (type == AggregationType.SQUARESUM) {
      return squareSum(node, dataValue);
    } else if (type == AggregationType.COUNT) {
      // Counts are set with type BIGINT and a Long value.
      dataValue.set(Types.BIGINT, new Long(getCount(node)));
      return dataValue;
    } else if (type == AggregationType.DISTINCTCOUNT) {
      dataValue.set(Types.BIGINT, new Long(countCalculator.distinctCount(node, nodeValueIndex)));
      return dataValue;
    } else if (type == AggregationType.MAX) {
      return max(node, dataValue);
    } else if (type == AggregationType.MIN) {
      return min(node, dataValue);
    } else if (type == AggregationType.AVERAGE) {
      return average(node, dataValue);
    } else if (type == AggregationType.STDDEV) {
      return stdDev(node, dataValue);
    } else if (type == AggregationType.POPULATIONSTDDEV) {
      return populationStdDev(node, dataValue);
    } else if (type == AggregationType.VARIANCE) {
      return variance(node, dataValue);
    } else if (type == AggregationType.POPULATIONVARIANCE) {
      return populationVariance(node, dataValue);
    }
    // Any type without a branch above fails with AggregateException 3029, whose parameter is the
    // type's text.
    throw new AggregateException(3029, new String[] {String.valueOf(type)});
  }

  protected long getCount(ANode node) throws DSException {
    return countCalculator.count(node, nodeValueIndex);
  }

  protected abstract DataValue max(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue min(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue sum(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue squareSum(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue variance(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue populationVariance(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue stdDev(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue populationStdDev(ANode node, DataValue dataValue) throws DSException;

  protected abstract DataValue average(ANode node, DataValue dataValue) throws DSException;
}
