/*
 * Maps the current row of a relation to a dimension member by reading one column through
 * ReadRecordValue. A SQL NULL becomes a null member, and other values take the cube's typed forms.
 * Subclasses can override getDimensionValue and wasOther.
 */
package jet.dataengine8.olap.core;

import com.mirevo.dataservice.api.schema.relational.JRelationAccessor;

import jet.dataengine.api.DSException;

/**
 * Gives the member of a dimension that the current row of a relation belongs to, from the
 * dimension's column: the column's value itself, or (in subclasses) a value computed from it.
 */
public class DimensionMemberGenerator {
  protected final int colIndex;

  protected final int colType;

  /**
   * Each generator has its own reader; ReadRecordValue itself holds no state.
   */
  private final ReadRecordValue reader = new ReadRecordValue();

  public DimensionMemberGenerator(int columnIndex, int columnType) {
    this.colIndex = columnIndex;
    this.colType = columnType;
  }

  public Object getDimensionValue(JRelationAccessor relation) throws DSException {
    return reader.readObject(relation, colIndex, colType);
  }

  /** True for the generator of the "other" member, which stands for the values not listed. */
  public boolean wasOther() {
    return false;
  }
}
