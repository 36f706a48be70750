/*
 * Implementations give both counts as a long for one node and one measure index, and report
 * failure through DSException.
 */
package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;

/**
 * Counts the rows behind a node for a measure: all of them, or its distinct values.
 */
public interface ICountCalculator {
  long count(ANode appendNode, int measureIndex) throws DSException;

  long distinctCount(ANode appendNode, int measureIndex) throws DSException;
}
