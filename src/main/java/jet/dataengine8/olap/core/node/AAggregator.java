/*
 * Declares how one measure's values enter a node: aggregate adds a record's or another node's
 * value into appendNode, and update overwrites it.
 */
package jet.dataengine8.olap.core.node;

import jet.dataengine.api.DSException;

/**
 * Adds what a record (leaf aggregators) or a node (middle-node aggregators) holds of one measure
 * into a node; update replaces it instead where the data is pre-aggregated.
 */
public abstract class AAggregator {
  public abstract void aggregate(ANode appendNode, Object data) throws DSException;

  public abstract void update(ANode appendNode, Object data) throws DSException;
}
