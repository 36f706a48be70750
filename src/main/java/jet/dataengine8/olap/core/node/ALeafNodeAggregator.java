/*
 * Base for leaf-level aggregators, which read measures directly from relation rows. The
 * constructor resolves column positions in one of two modes. With pre-aggregated data it finds a
 * count column and per-slot max and min columns, plus sum and square-sum columns for numeric
 * measures, all named through ANode.buildColumnName. Otherwise it finds the raw measure column by
 * alias. Subclasses implement aggregate, while update copies a pre-aggregated count onto a node.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationAccessor;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.OLAPException;
import jet.dataengine.util.DSLog;
import jet.dataengine8.olap.core.ReadRecordValue;
import jet.dataengine8.util.SFT;

abstract public class ALeafNodeAggregator extends AAggregator {
  protected final int nodeValueIndex;

  protected final int baseType;

  protected final int preCountColumnIndex;

  protected final int preCountColumnDataType;

  /**
   * These per-slot arrays have length 4 for numeric base types and 2 otherwise, and they are empty
   * when the data is not pre-aggregated.
   */
  protected final int preAggregatedColumnDataType[];

  protected final int preAggregatedColumnIndex[];

  protected final int preAggregatedID[];

  protected final int measureColumnIndex;

  protected final ReadRecordValue readRecordValue = new ReadRecordValue();

  protected final DSLog logger = DSLog.getDSLog(getClass().getName());

  public ALeafNodeAggregator(JAttribute measure, int nodeValueIndex, JRelationMetaData data, boolean preAggregated) throws DSException {
    this.nodeValueIndex = nodeValueIndex;
    String measureName = measure.getAliasName();
    if (preAggregated) {
      int countIndex = data.findColumn(ANode.buildColumnName(measureName, "count"));
      preCountColumnDataType = data.getColumnType(countIndex);
      preCountColumnIndex = countIndex;
      int measureID = data.findColumn(ANode.buildColumnName(measureName, 0));
      // The base type comes from the slot 0 (max) column and slot 1 (min) reuses it, while numeric
      // slots 2 and 3 read their own column types.
      baseType = data.getColumnType(measureID);
      int interval = Types.isNumeric(baseType) ? ANode.numOfPredefineNumericValue: ANode.numOfPredefineComparableValue;
      preAggregatedColumnDataType = new int[interval];
      preAggregatedColumnIndex = new int[interval];
      preAggregatedID = new int[interval];
      preAggregatedColumnDataType[0] = baseType;
      preAggregatedColumnIndex[0] = measureID;
      measureID = data.findColumn(ANode.buildColumnName(measureName, 1));
      preAggregatedColumnDataType[1] = baseType;
      preAggregatedColumnIndex[1] = measureID;
      if (Types.isNumeric(baseType)) {
        measureID = data.findColumn(ANode.buildColumnName(measureName, 2));
        preAggregatedColumnDataType[2] = data.getColumnType(measureID);
        preAggregatedColumnIndex[2] = measureID;
        measureID = data.findColumn(ANode.buildColumnName(measureName, 3));
        preAggregatedColumnDataType[3] = data.getColumnType(measureID);
        preAggregatedColumnIndex[3] = measureID;
      }
      // The value -1 marks that no raw measure column is read in this mode. The pre-count fields
      // get the same marker in the other branch.
      this.measureColumnIndex = -1;
    } else {
      int dataIndex = data.findColumn(measureName);
      // The column found by alias must hold this very attribute. A different attribute under the
      // same name raises OLAPException 3068.
      if (!measure.equals(data.getAttribute(dataIndex))) {
        throw new OLAPException(3068, new String[] {measure.toString()});
      }
      this.measureColumnIndex = dataIndex;
      baseType = measure.getDataType();
      preCountColumnIndex = -1;
      preCountColumnDataType = -1;
      preAggregatedColumnDataType = SFT.ZERO_INT_ARRAY;
      preAggregatedColumnIndex = SFT.ZERO_INT_ARRAY;
      preAggregatedID = SFT.ZERO_INT_ARRAY;
    }
  }

  public abstract void aggregate(ANode appendNode, Object data) throws DSException;

  /**
   * Overwrites the node's count with the row's pre-computed count instead of adding to it. This
   * only works for instances built with preAggregated true, because otherwise the count column
   * index is -1.
   */
  public void update(ANode appendNode, Object data) throws DSException {
    JRelationAccessor relationAccessor = (JRelationAccessor) data;
    long count = readRecordValue.readLong(relationAccessor, preCountColumnIndex, preCountColumnDataType);
    appendNode.setCount(nodeValueIndex, count);
  }
}
