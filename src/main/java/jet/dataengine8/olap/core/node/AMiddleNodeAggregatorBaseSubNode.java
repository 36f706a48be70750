/*
 * Middle-level aggregator whose count for a measure slot is the number of subnodes of the node,
 * not a sum of row counts. Values for the dependent aggregation are produced by the given
 * calculator into one shared DataValue, and update is not supported.
 */
package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataengine8.olap.util.DataValue;

public abstract class AMiddleNodeAggregatorBaseSubNode extends AAggregator {
  protected final int nodeValueIndex;
  protected final AggregationType dependAggregationType;
  protected final int dependentNodeValueIndex;
  protected final ACalculator calculator;
  /**
   * Every calculateSubNodeValue call reuses this object, so its contents change on each call.
   */
  protected final DataValue dataValue = new DataValue(0, null);
  protected final int baseType;

  protected AMiddleNodeAggregatorBaseSubNode(int nodeValueIndex, AggregationType dependAggregationType, int dependentNodeValueIndex, ACalculator calculator) throws DSException {
    this.nodeValueIndex = nodeValueIndex;
    this.dependAggregationType = dependAggregationType;
    this.dependentNodeValueIndex = dependentNodeValueIndex;
    this.calculator = calculator;
    // The result type depends on both the dependent aggregation type and the calculator's base
    // type.
    this.baseType = AggregationType.getAggreationDataType(dependAggregationType, calculator.getBaseType());
  }

  public void aggregate(ANode appendNode, Object appendedNode) throws DSException {
    aggregateCount(appendNode);
  }

  protected void aggregateCount(ANode appendNode) throws DSException {
    long count = appendNode.getSubNodeCount();
    appendNode.setCount(nodeValueIndex, count);
  }

  protected void calculateSubNodeValue(ANode appendNode) throws DSException {
    calculator.calculate(appendNode, dependAggregationType, dataValue);
  }

  public void update(ANode appendNode, Object appendedNode) throws DSException {
    throw new UnsupportedOperationException();
  }
}
