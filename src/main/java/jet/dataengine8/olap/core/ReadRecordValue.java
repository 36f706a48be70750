/*
 * Converts one column of a relation's current row into the forms the cube uses, choosing the
 * accessor by the column's type code. The long, float and double readers return 0 for a null
 * DECIMAL, while readBigDecimal and readObject return null for SQL NULL. readObject checks isNull
 * before any typed read and wraps bits, integers, floats and dates in objects; any other type
 * falls back to getObject.
 */
package jet.dataengine8.olap.core;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationAccessor;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.JBoolean;

/**
 * Reads a column of the current row of a relation as the cube needs it, by the column's data type
 * (a com.mirevo.api.datatypes.Types code): numbers as long, float, double or BigDecimal, and any
 * value as a comparable object (JBoolean for bits, Mirevo dates for date and time types) or null.
 */
public class ReadRecordValue {

  public long readLong(JRelationAccessor relation, int column, int type) throws DSException {
    switch (type) {
      case Types.FLOAT:
      case Types.DOUBLE:
        // Floating values are cut toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (long) relation.getDouble(column);
      case Types.DECIMAL: {
        BigDecimal b = relation.getBigDecimal(column);
        // A null DECIMAL reads as 0; longValue drops the fraction, and a value beyond the long
        // range keeps only its low 64 bits.
        return b == null ? 0 : b.longValue();
      }
      default:
        return relation.getLong(column);
    }
  }

  public float readFloat(JRelationAccessor relation, int column, int type) throws DSException {
    if (type == Types.DECIMAL) {
      BigDecimal b = relation.getBigDecimal(column);
      return b == null ? 0 : b.floatValue();
    }
    return relation.getFloat(column);
  }

  public double readDouble(JRelationAccessor relation, int column, int type) throws DSException {
    if (type == Types.DECIMAL) {
      BigDecimal b = relation.getBigDecimal(column);
      return b == null ? 0 : b.doubleValue();
    }
    return relation.getDouble(column);
  }

  public BigDecimal readBigDecimal(JRelationAccessor relation, int column, int type) throws DSException {
    BigDecimal b = relation.getBigDecimal(column);
    // wasNull reports on the getBigDecimal call just made, so no other read may come between them.
    return relation.wasNull() ? null : b;
  }

  /** The value as a comparable, or null for a SQL NULL. */
  public Comparable readComparable(JRelationAccessor relation, int column, int type) throws DSException {
    // The cast throws ClassCastException when getObject returns a value that is not Comparable.
    return (Comparable) readObject(relation, column, type);
  }

  /** The value as the cube keeps it, or null for a SQL NULL. */
  public Object readObject(JRelationAccessor relation, int column, int type) throws DSException {
    // Checked first, so the date and time getters below are only reached for non-null values.
    if (relation.isNull(column)) {
      return null;
    }
    switch (type) {
      case Types.BIT:
        return new JBoolean(relation.getBoolean(column));
      // All integer widths become Long, so a TINYINT 5 and a BIGINT 5 make equal members.
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
        return new Long(relation.getLong(column));
      case Types.FLOAT:
        return new Float(relation.getFloat(column));
      case Types.DOUBLE:
        return new Double(relation.getDouble(column));
      case Types.DECIMAL:
        return relation.getBigDecimal(column);
      case Types.DATE:
        // Each date type is rebuilt from its millisecond time.
        return new MirevoDate(relation.getDate(column).getTime());
      case Types.TIME:
        return new MirevoTime(relation.getTime(column).getTime());
      case Types.TIMESTAMP:
        return new MirevoTimeStamp(relation.getTimestamp(column).getTime());
      case Types.VARCHAR:
        return relation.getString(column);
      default:
        return relation.getObject(column);
    }
  }
}
