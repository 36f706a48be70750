/*
 * Holds the aggregate state of one cube node and moves it to and from the swap cache. Measure
 * state lives in three parallel arrays indexed by measure: counts, values and types. ensure always
 * grows them together, so they keep one length. A value slot is a double[4], BigDecimal[4] or
 * Comparable[2], made by the first aggregate or replace for it, with the order max, min, sum,
 * square sum. write and read share one record format field for field and must change together; the
 * key stays outside it and comes from the constructor.
 */
package jet.dataengine8.olap.core.node;

import com.mirevo.dataservice.util.IntArrayList;
import com.mirevo.dataservice.util.IntList;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine8.olap.util.CacheObjectInputStream;
import jet.dataengine8.olap.util.CacheObjectOutputStream;
import jet.dataengine8.util.LongArrayList;

/**
 * A node of a cube: its key, whether it is a total, the row IDs of the records under it, the keys
 * of its sub-nodes, and per measure its count and its value slots. A numeric measure keeps max,
 * min, sum and square sum (double or BigDecimal), any other measure max and min; the slots start
 * at the InitValue values.
 */
public class Node extends ANode {
  /**
   * Kind bytes that tag each value slot in the swap record; 0 marks a slot never filled.
   */
  private static final int DOUBLE = 1;

  private static final int BIGDECIMAL = 2;

  private static final int COMPARABLE = 3;

  private final long key;

  private boolean total;

  /**
   * Set by any aggregate or replace call, even one whose value was null.
   */
  private boolean aggregated;

  private IntList rowID;

  private LongArrayList subNodeKeys;

  /**
   * Starts empty and is grown by ensure. Reading an index past the end gives 0 from getCount or
   * null from getValues rather than failing.
   */
  private long[] counts = new long[0];

  private Object[] values = new Object[0];

  /** The data type of each comparable measure, for its start values. */
  private int[] types = new int[0];

  public Node(long key) {
    this(key, LeafNode);
  }

  public Node(long key, boolean total) {
    this.key = key;
    this.total = total;
  }

  /** A deep copy. */
  public Node(Node node) {
    this.key = node.key;
    this.total = node.total;
    this.aggregated = node.aggregated;
    // Arrays of values are cloned one level deep. The slot arrays are new, but the objects in them
    // are shared, so the start instances stay recognisable by identity.
    this.rowID = node.rowID == null ? null : (IntList) node.rowID.clone();
    this.subNodeKeys = copy(node.subNodeKeys);
    this.counts = node.counts.clone();
    this.types = node.types.clone();
    this.values = new Object[node.values.length];
    for (int i = 0; i < values.length; i++) {
      Object v = node.values[i];
      if (v instanceof double[]) {
        values[i] = ((double[]) v).clone();
      } else if (v instanceof Object[]) {
        values[i] = ((Object[]) v).clone();
      }
    }
  }

  private static LongArrayList copy(LongArrayList list) {
    if (list == null) {
      return null;
    }
    LongArrayList c = new LongArrayList(list.size());
    for (int i = 0; i < list.size(); i++) {
      c.add(list.get(i));
    }
    return c;
  }

  public long getKey() {
    return key;
  }

  public boolean isTotal() {
    return total;
  }

  /**
   * Creates the list on first use, so addRowID never meets null. getRowIDSize reports 0 without
   * creating it.
   */
  public IntList getRowID() throws DSException {
    if (rowID == null) {
      rowID = new IntArrayList();
    }
    return rowID;
  }

  public void setRowID(IntList rowID) throws DSException {
    this.rowID = rowID;
  }

  public void addRowID(int id) throws DSException {
    getRowID().add(id);
  }

  public boolean isAggregated() throws DSException {
    return aggregated;
  }

  /**
   * Null until setSubNodeKeys or read supplies a list; getSubNodeCount treats null as 0.
   */
  public LongArrayList getSubNodeKeys() throws DSException {
    return subNodeKeys;
  }

  public void setSubNodeKeys(LongArrayList subNodeKeys) throws DSException {
    this.subNodeKeys = subNodeKeys;
  }

  public void setCount(int measureIndex, long count) throws DSException {
    ensure(measureIndex);
    counts[measureIndex] = count;
  }

  public long getCount(int measureIndex) throws DSException {
    return measureIndex < counts.length ? counts[measureIndex] : 0;
  }

  public long getSubNodeCount() throws DSException {
    return subNodeKeys == null ? 0 : subNodeKeys.size();
  }

  public long getRowIDSize() throws DSException {
    return rowID == null ? 0 : rowID.size();
  }

  /**
   * Grows counts, values and types to index + 1 together and keeps the old entries. For example,
   * with length 2 and index 4 all three become length 5, and the new entries hold 0 and null.
   */
  private void ensure(int index) {
    if (index < counts.length) {
      return;
    }
    long[] c = new long[index + 1];
    System.arraycopy(counts, 0, c, 0, counts.length);
    counts = c;
    Object[] v = new Object[index + 1];
    System.arraycopy(values, 0, v, 0, values.length);
    values = v;
    int[] t = new int[index + 1];
    System.arraycopy(types, 0, t, 0, types.length);
    types = t;
  }

  /**
   * The first call for a slot makes it with max -infinity, min +infinity, sum 0 and square sum 0,
   * so Math.max and Math.min take the first value as it is. If the slot already holds another kind
   * of array, the cast throws ClassCastException, so one measure index must keep one kind.
   */
  private double[] doubles(int index) {
    ensure(index);
    if (values[index] == null) {
      values[index] = new double[] {InitValue.maxDouble, InitValue.minDouble, 0, 0};
    }
    return (double[]) values[index];
  }

  private BigDecimal[] bigDecimals(int index) {
    ensure(index);
    if (values[index] == null) {
      values[index] = new BigDecimal[] {InitValue.maxBigDecimal, InitValue.minBigDecimal, BigDecimal.valueOf(0), BigDecimal.valueOf(0)};
    }
    return (BigDecimal[]) values[index];
  }

  /**
   * The type is stored only when the slot is made; write and read use it to find the start
   * instances.
   */
  private Comparable[] comparables(int index, int type) {
    ensure(index);
    if (values[index] == null) {
      types[index] = type;
      values[index] = new Comparable[] {InitValue.initMax(type), InitValue.initMin(type)};
    }
    return (Comparable[]) values[index];
  }

  /** Folds a value into the slots; a first value starts them anew. */
  public void aggregate(int nodeValueIndex, double value, boolean isFirst) throws DSException {
    double[] v = doubles(nodeValueIndex);
    // isFirst resets a slot that may hold older totals, so the first value of a new group replaces
    // them instead of adding to them. Example: with sum 10 in the slot, aggregate(i, 4, true)
    // gives max 4, min 4, sum 4 and square sum 16.
    if (isFirst) {
      v[0] = InitValue.maxDouble;
      v[1] = InitValue.minDouble;
      v[2] = 0;
      v[3] = 0;
    }
    v[0] = Math.max(v[0], value);
    v[1] = Math.min(v[1], value);
    v[2] += value;
    v[3] += value * value;
    aggregated = true;
  }

  /**
   * Overwrites all four slots, for example with totals merged elsewhere; counts are left as they
   * are.
   */
  public void replace(int nodeValueIndex, double max, double min, double sum, double sqrSum) throws DSException {
    double[] v = doubles(nodeValueIndex);
    v[0] = max;
    v[1] = min;
    v[2] = sum;
    v[3] = sqrSum;
    aggregated = true;
  }

  /** Folds a value into the slots; null leaves them. */
  public void aggregate(int nodeValueIndex, BigDecimal value) throws DSException {
    BigDecimal[] v = bigDecimals(nodeValueIndex);
    // Marks the node aggregated even when value is null, so a node whose only values were null
    // still reports isAggregated.
    aggregated = true;
    if (value == null) {
      return;
    }
    // A slot still holding its start instance takes the value directly, with no compare against
    // the 1E+9999 starts. Example: values 3 then 5 give max 5, min 3, sum 8 and square sum 34.
    v[0] = v[0] == InitValue.maxBigDecimal ? value : v[0].max(value);
    v[1] = v[1] == InitValue.minBigDecimal ? value : v[1].min(value);
    v[2] = v[2].add(value);
    v[3] = v[3].add(value.multiply(value));
  }

  public void replace(int nodeValueIndex, BigDecimal max, BigDecimal min, BigDecimal sum, BigDecimal squareSum) throws DSException {
    BigDecimal[] v = bigDecimals(nodeValueIndex);
    v[0] = max;
    v[1] = min;
    v[2] = sum;
    v[3] = squareSum;
    aggregated = true;
  }

  /** Folds a value of the given type into max and min; null leaves them. */
  public void aggregate(int nodeValueIndex, Comparable value, int type) throws DSException {
    Comparable[] v = comparables(nodeValueIndex, type);
    aggregated = true;
    if (value == null) {
      return;
    }
    // Start instances are found by identity, so the first value fills both slots whatever
    // compareTo would say about them.
    if (v[0] == InitValue.initMax(type) || value.compareTo(v[0]) > 0) {
      v[0] = value;
    }
    if (v[1] == InitValue.initMin(type) || value.compareTo(v[1]) < 0) {
      v[1] = value;
    }
  }

  /**
   * Makes the slot itself when it is absent and fills it with the given max and min, without going
   * through the start values.
   */
  public void replace(int nodeValueIndex, Comparable max, Comparable min) throws DSException {
    ensure(nodeValueIndex);
    Comparable[] v = (Comparable[]) values[nodeValueIndex];
    if (v == null) {
      v = new Comparable[2];
      values[nodeValueIndex] = v;
    }
    v[0] = max;
    v[1] = min;
    aggregated = true;
  }

  /**
   * Returns the slot array itself, not a copy, or null, so changes to it change the node.
   */
  public Object getValues(int nodeValueIndex) {
    return nodeValueIndex < values.length ? values[nodeValueIndex] : null;
  }

  public ANode copy() {
    return new Node(this);
  }

  /**
   * Writes all but the key (the swap map keeps it): flags, counts, the row IDs when the meta data
   * keeps them, the sub-node keys and the value slots. Start values are written as a mark, so a
   * read node holds the shared start instances again.
   */
  public void write(NodeMetaData nodeMetaData, CacheObjectOutputStream coos) throws DSException {
    // Written in this order: total, aggregated, measure count, counts, row IDs or -1, sub-node
    // keys or -1, then one tagged entry per measure slot. read expects exactly this order.
    coos.writeBoolean(total);
    coos.writeBoolean(aggregated);
    coos.writeInt(counts.length);
    for (int i = 0; i < counts.length; i++) {
      coos.writeLong(counts[i]);
    }
    // Row IDs are dropped when the meta data says so. The -1 then makes read leave rowID null, and
    // getRowID later yields an empty list.
    if (nodeMetaData.isKeepRowID() && rowID != null) {
      coos.writeInt(rowID.size());
      for (int i = 0, l = rowID.size(); i < l; i++) {
        coos.writeInt(rowID.get(i));
      }
    } else {
      coos.writeInt(-1);
    }
    if (subNodeKeys == null) {
      coos.writeInt(-1);
    } else {
      coos.writeInt(subNodeKeys.size());
      for (int i = 0; i < subNodeKeys.size(); i++) {
        coos.writeLong(subNodeKeys.get(i));
      }
    }
    // values has the same length as counts, so the reader can loop over the count it read first.
    for (int i = 0; i < values.length; i++) {
      Object v = values[i];
      if (v instanceof double[]) {
        coos.writeByte(DOUBLE);
        double[] d = (double[]) v;
        for (int j = 0; j < d.length; j++) {
          coos.writeDouble(d[j]);
        }
      } else if (v instanceof BigDecimal[]) {
        coos.writeByte(BIGDECIMAL);
        BigDecimal[] b = (BigDecimal[]) v;
        // The flags say the slot still holds a start instance. The object is written anyway, but
        // read replaces it, because deserializing yields a new, equal BigDecimal that the == tests
        // would not recognise.
        coos.writeBoolean(b[0] == InitValue.maxBigDecimal);
        coos.writeBoolean(b[1] == InitValue.minBigDecimal);
        for (int j = 0; j < b.length; j++) {
          coos.writeObject(b[j]);
        }
      } else if (v instanceof Comparable[]) {
        coos.writeByte(COMPARABLE);
        Comparable[] c = (Comparable[]) v;
        coos.writeInt(types[i]);
        // types[i] goes first so read knows which start instances to restore for this slot.
        coos.writeBoolean(c[0] == InitValue.initMax(types[i]));
        coos.writeBoolean(c[1] == InitValue.initMin(types[i]));
        coos.writeObject(c[0]);
        coos.writeObject(c[1]);
      } else {
        // An unfilled slot writes only its kind byte 0, and read leaves it null.
        coos.writeByte(0);
      }
    }
  }

  public void read(NodeMetaData nodeMetaData, CacheObjectInputStream cois) throws DSException {
    total = cois.readBoolean();
    aggregated = cois.readBoolean();
    // All three arrays are rebuilt from this count, replacing whatever the node held; the key is
    // untouched.
    int n = cois.readInt();
    counts = new long[n];
    values = new Object[n];
    types = new int[n];
    for (int i = 0; i < n; i++) {
      counts[i] = cois.readLong();
    }
    int rows = cois.readInt();
    rowID = null;
    if (rows >= 0) {
      rowID = new IntArrayList(rows);
      for (int i = 0; i < rows; i++) {
        rowID.add(cois.readInt());
      }
    }
    int subs = cois.readInt();
    subNodeKeys = null;
    if (subs >= 0) {
      subNodeKeys = new LongArrayList(subs);
      for (int i = 0; i < subs; i++) {
        subNodeKeys.add(cois.readLong());
      }
    }
    for (int i = 0; i < n; i++) {
      // Any kind other than 1, 2 or 3 reads nothing more and leaves the slot null.
      int kind = cois.readByte();
      if (kind == DOUBLE) {
        double[] d = new double[4];
        for (int j = 0; j < d.length; j++) {
          d[j] = cois.readDouble();
        }
        values[i] = d;
      } else if (kind == BIGDECIMAL) {
        boolean initMax = cois.readBoolean();
        boolean initMin = cois.readBoolean();
        BigDecimal[] b = new BigDecimal[4];
        for (int j = 0; j < b.length; j++) {
          b[j] = (BigDecimal) cois.readObject();
        }
        if (initMax) b[0] = InitValue.maxBigDecimal;
        if (initMin) b[1] = InitValue.minBigDecimal;
        values[i] = b;
      } else if (kind == COMPARABLE) {
        types[i] = cois.readInt();
        boolean initMax = cois.readBoolean();
        boolean initMin = cois.readBoolean();
        Comparable[] c = new Comparable[] {(Comparable) cois.readObject(), (Comparable) cois.readObject()};
        if (initMax) c[0] = InitValue.initMax(types[i]);
        if (initMin) c[1] = InitValue.initMin(types[i]);
        values[i] = c;
      }
    }
  }
}
