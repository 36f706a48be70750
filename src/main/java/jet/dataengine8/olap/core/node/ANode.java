/*
 * Abstract cube node. It holds a key, a total-or-leaf flag, per-measure counts, row IDs or subnode
 * keys, and per-slot value arrays that subclasses merge through aggregate and replace and
 * serialize through write and read. Value arrays have 4 slots (max, min, sum, square sum) for
 * numeric measures and 2 slots (max, min) for comparable ones. The static buildColumnName helpers
 * produce the column names used for pre-aggregated data.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.dataservice.util.IntList;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine8.olap.util.CacheObjectInputStream;
import jet.dataengine8.olap.util.CacheObjectOutputStream;
import jet.dataengine8.util.LongArrayList;

abstract public class ANode implements Cloneable {

  /**
   * Values for the total flag, in the same sense as isTotal: a total node is true and a leaf node
   * is false.
   */
  public static final boolean LeafNode = false;

  public static final boolean TotalNode = true;

  /**
   * One shared Node instance, created at class load from -1L.
   */
  public static final Node nullNode = new Node(-1L);

  final static int defaultIndexes[] = {0, 1, 2, 3, 4};

  /**
   * Suffixes indexed by value slot. buildColumnName(name, i) uses suffixes[i], so i must be 0 to 4.
   */
  final static String suffixes[] = {"max", "min","sum", "sum_sqr", "varp"};

  public static final int numOfPredefineNumericValue = 4;

  public static final int numOfPredefineComparableValue = 2;

  /**
   * Reference to another node, which lets nodes be chained one after another.
   */
  public ANode next;

  abstract public void write(NodeMetaData nodeMetaData, CacheObjectOutputStream coos) throws DSException;

  abstract public void read(NodeMetaData nodeMetaData, CacheObjectInputStream cois) throws DSException;

  abstract public long getKey();

  abstract public boolean isTotal();

  abstract public IntList getRowID() throws DSException;

  abstract public void setRowID(IntList rowID) throws DSException;

  abstract public void addRowID(int rowID) throws DSException;

  abstract public boolean isAggregated() throws DSException;

  abstract public LongArrayList getSubNodeKeys() throws DSException;

  abstract public void setSubNodeKeys(LongArrayList subNodeKeys) throws DSException;

  abstract public void setCount(int measureIndex, long count) throws DSException;

  abstract public long getCount(int measureIndex) throws DSException;

  abstract public long getSubNodeCount() throws DSException;

  abstract public long getRowIDSize() throws DSException;

  abstract public void aggregate(int nodeValueIndex, double value, boolean isFirst) throws DSException;

  abstract public void replace(int nodeValueIndex, double max, double min, double sum, double sqrSum) throws DSException;

  abstract public void aggregate(int nodeValueIndex, BigDecimal value) throws DSException;

  abstract public void replace(int nodeValueIndex, BigDecimal max, BigDecimal min, BigDecimal sum, BigDecimal squareSum) throws DSException;

  abstract public void aggregate(int nodeValueIndex, Comparable value, int type) throws DSException;

  abstract public void replace(int nodeValueIndex, Comparable max, Comparable min) throws DSException;

  abstract public Object getValues(int nodeValueIndex);

  abstract public ANode copy();

  /**
   * Appends the slot suffix and then the decimal hash code of the upper-cased name. For example,
   * Sales with slot 0 gives Sales_max followed by the hash of SALES, so names that differ only in
   * case share the same hash part.
   */
  static String buildColumnName(String measureName, int index) {
    StringBuffer stringBuffer = new StringBuffer().append(measureName).append("_").append(suffixes[index]);
    stringBuffer.append(measureName.toUpperCase().hashCode());
    return stringBuffer.toString();
  }  

  /**
   * Same pattern with a free-form suffix, which the leaf aggregator uses for the count column.
   */
  static String buildColumnName(String measureName, String suffix) {
    StringBuffer stringBuffer = new StringBuffer().append(measureName).append("_").append(suffix);
    stringBuffer.append(measureName.toUpperCase().hashCode());
    return stringBuffer.toString();
  }
}
