/*
 * Counting for nodes built from subnodes: count is the number of subnodes, and distinctCount
 * always returns 0.
 */
package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;

public class CountCalculatorBaseSubNode implements ICountCalculator {

  public long count(ANode appendNode, int measureIndex) throws DSException {
    return appendNode.getSubNodeCount();
  }

  public long distinctCount(ANode appendNode, int measureIndex) throws DSException {
    return 0;
  }
}
