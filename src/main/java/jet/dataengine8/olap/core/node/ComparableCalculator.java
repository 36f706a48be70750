/*
 * Statistics for non-numeric measure slots, which store only max and min. Max and min return the
 * stored value tagged with the measure's base type, or null with type 0 when the slot still holds
 * the InitValue sentinel for that type. Every arithmetic statistic throws AggregateException with
 * its own code from 3061 to 3067 and the type name.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.api.datatypes.Types;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregateException;
import jet.dataengine8.olap.util.DataValue;

public class ComparableCalculator extends ACalculator {
  protected ComparableCalculator(ICountCalculator countCalculator, int nodeValueIndex, int baseType) {
    super(countCalculator, nodeValueIndex, baseType);
  }

  protected DataValue max(ANode node, DataValue dataValue) throws DSException, AggregateException {
    Comparable maxValue = getValue(node, 0);
    // The slot is compared by identity with the value InitValue gives for this base type, and only
    // that object counts as an unset slot.
    if (maxValue == InitValue.initMax(baseType)) {
      dataValue.set(0, null);
      return dataValue;
    }
    dataValue.set(baseType, maxValue);
    return dataValue;
  }

  protected DataValue min(ANode node, DataValue dataValue) throws DSException {
    Comparable minValue = getValue(node, 1);
    if (minValue == InitValue.initMin(baseType)) {
      dataValue.set(0, null);
      return dataValue;
    }
    dataValue.set(baseType, minValue);
    return dataValue;
  }

  protected DataValue sum(ANode node, DataValue dataValue) throws DSException {
    // Sum, square sum, variance, the deviations and average have no meaning for comparable values,
    // so each one throws with a distinct code.
    throw new AggregateException(3061, new String[] {Types.getDataTypeName(baseType)});
  }

  protected DataValue squareSum(ANode node, DataValue dataValue) throws DSException {
    throw new AggregateException(3062, new String[] {Types.getDataTypeName(baseType)});
  }

  protected DataValue variance(ANode node, DataValue dataValue) throws DSException {
    throw new AggregateException(3063, new String[] {Types.getDataTypeName(baseType)});
  }

  protected DataValue populationVariance(ANode node, DataValue dataValue) throws DSException {
    throw new AggregateException(3064, new String[] {Types.getDataTypeName(baseType)});
  }

  protected DataValue stdDev(ANode node, DataValue dataValue) throws DSException {
    throw new AggregateException(3065, new String[] {Types.getDataTypeName(baseType)});
  }

  protected DataValue populationStdDev(ANode node, DataValue dataValue) throws DSException {
    throw new AggregateException(3066, new String[] {Types.getDataTypeName(baseType)});
  }

  protected DataValue average(ANode node, DataValue dataValue) throws DSException {
    throw new AggregateException(3067, new String[] {Types.getDataTypeName(baseType)});
  }

  /**
   * Slot 0 holds the max and slot 1 the min.
   */
  private Comparable getValue(ANode node, int index) {
    return ((Comparable[]) node.getValues(nodeValueIndex))[index];
  }
}
