/*
 * Called once per record. It reads the measure column of the relation's current row as a
 * BigDecimal or a Comparable, depending on baseType, and passes it to the node's matching
 * aggregate method. It then raises the node's count for this measure.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationAccessor;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * Folds the measure of the current record of a relation into a leaf node: a numeric measure into
 * its BigDecimal slots, any other into its max and min; each value that is not null counts once.
 */
public class LeafNodeAggregator extends ALeafNodeAggregator {

  public LeafNodeAggregator(JAttribute measure, int nodeValueIndex, JRelationMetaData data) throws DSException {
    super(measure, nodeValueIndex, data, false);
  }

  public void aggregate(ANode appendNode, Object data) throws DSException {
    // data must be a JRelationAccessor positioned on the record; anything else fails the cast.
    JRelationAccessor relation = (JRelationAccessor) data;
    Object value;
    if (Types.isNumeric(baseType)) {
      value = readRecordValue.readBigDecimal(relation, measureColumnIndex, baseType);
      appendNode.aggregate(nodeValueIndex, (BigDecimal) value);
    } else {
      value = readRecordValue.readComparable(relation, measureColumnIndex, baseType);
      appendNode.aggregate(nodeValueIndex, (Comparable) value, baseType);
    }
    // Null values still mark the node aggregated but are not counted. For example, 3, null, 5
    // leave count 2, sum 8, max 5 and min 3.
    if (value != null) {
      appendNode.setCount(nodeValueIndex, appendNode.getCount(nodeValueIndex) + 1);
    }
  }
}
