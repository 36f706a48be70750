/*
 * Counts and distinct-counts the rows of a detail-level node. count returns the node's stored
 * count for the measure slot. distinctCount builds a temporary relation restricted to the node's
 * row IDs, reads the dimension column from each row with a reader chosen by its SQL type, and
 * counts the distinct values. The temporary relation and its data are closed in a finally block on
 * every path, including failures.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.RIDRelationData;

import java.sql.Types;
import java.util.HashSet;

import jet.dataengine.api.DSException;
import jet.dataengine8.olap.core.ArraysUtil;
import jet.dataengine8.olap.core.ReadRecordValue;
import jet.dataengine8.util.JBoolean;

public class CountCalculatorBaseDetail implements ICountCalculator {
  private final ReadRecordValue recordReader = new ReadRecordValue();

  /**
   * A java.sql.Types code, which selects the distinct-count routine.
   */
  private int dimensionColumnDataType;

  private IRelationData relationData;

  private int dimensionColumnIndex;

  public CountCalculatorBaseDetail(IRelationData relationData, int dimensionColumnDataType, int dimensionColumnIndex) {
    this.relationData = relationData;
    this.dimensionColumnDataType = dimensionColumnDataType;
    this.dimensionColumnIndex = dimensionColumnIndex;
  }

  public long count(ANode appendNode, int measureIndex) throws DSException {
    return appendNode.getCount(measureIndex);
  }

  public long distinctCount(ANode appendNode, int measureIndex) throws DSException {
    // This view holds only the rows whose IDs the node lists, so the loops below see exactly the
    // node's rows.
    RIDRelationData ridRelationData = new RIDRelationData("temp relation data", relationData, appendNode.getRowID());
    ARelation cols = ridRelationData.createRelation();
    try {
      // SQL type codes of the dimension column
      switch (dimensionColumnDataType) {
        case Types.BIT:
          return distinctBooleanCount(cols, appendNode);
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.INTEGER:
        case Types.SMALLINT:
          return distinctLongCount(cols, appendNode);
        case Types.FLOAT:
          return distinctFloatCount(cols, appendNode);
        case Types.DOUBLE:
          return distinctDoubleCount(cols, appendNode);
        case Types.DECIMAL:
        case Types.VARCHAR:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          return distinctObjectCount(cols, appendNode);
        // Types outside the listed SQL codes raise an unchecked RuntimeException with no message.
        default:
          throw new RuntimeException();
      }
    } finally {
      cols.close();
      ridRelationData.close();
    }
  }

  private long distinctLongCount(ARelation relation, ANode appendNode) throws DSException {
    // The array is sized by the node's row ID count, which must match the number of rows the
    // relation returns. For example, values 5, 5, 7 give 2.
    long[] result = new long[appendNode.getRowID().size()];
    int index = 0;
    while (relation.next()) {
      result[index++] = recordReader.readLong(relation, dimensionColumnIndex, dimensionColumnDataType);
    }
    return ArraysUtil.distinctCount(result, result.length);
  }

  private long distinctBooleanCount(ARelation relation, ANode appendNode) throws DSException {
    boolean hasData = false;
    boolean existNull = false;
    boolean exceptTrue = false;
    boolean expectFalse = false;
    while (relation.next()) {
      hasData = true;
      JBoolean jb = (JBoolean) recordReader.readComparable(relation, dimensionColumnIndex, dimensionColumnDataType);
      if (jb == null) {
        existNull = true; 
        continue;
      }
      if (jb.booleanValue()) {
        exceptTrue = true;
        continue;
      }
      expectFalse = true;
    }
    // Null, false and true each count once if seen, so rows true, null, true give 2 and an empty
    // node gives 0.
    return hasData ? ((existNull ? 1 : 0) + (expectFalse ? 1 : 0) + (exceptTrue ? 1 : 0)) : 0;
  }

  private long distinctFloatCount(ARelation relation, ANode appendNode) throws DSException {
    float[] result = new float[appendNode.getRowID().size()];
    int index = 0;
    while (relation.next()) {
      result[index++] = recordReader.readFloat(relation, dimensionColumnIndex, dimensionColumnDataType);
    }
    return ArraysUtil.distinctCount(result, result.length);
  }

  private long distinctDoubleCount(ARelation relation, ANode appendNode) throws DSException {
    double[] result = new double[appendNode.getRowID().size()];
    int index = 0;
    while (relation.next()) {
      result[index++] = recordReader.readDouble(relation, dimensionColumnIndex, dimensionColumnDataType);
    }
    return ArraysUtil.distinctCount(result, result.length);
  }

  private long distinctObjectCount(ARelation relation, ANode appendNode) throws DSException {
    // Objects are deduplicated by equals and hashCode, and a null read counts as one more distinct
    // value.
    HashSet hashSet = new HashSet();
    while (relation.next()) {
      Object readerValue = recordReader.readObject(relation, dimensionColumnIndex, dimensionColumnDataType);
      hashSet.add(readerValue);
    }
    return hashSet.size(); 
  }
}
