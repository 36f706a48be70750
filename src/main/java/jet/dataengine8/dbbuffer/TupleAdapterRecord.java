/*
 * Presents a JRecord through the ITuple row interface, whose column numbers are 1-based; every
 * accessor subtracts 1 before reaching the record's cells. Each typed getter stores the cell's
 * null flag in lastNull for wasNull. For a null cell it returns null, 0 or false; otherwise it
 * casts the cell to the matching Db value class and returns its value or wraps it in the tuple
 * API's data type. getObject picks the getter from the column's SQL type converted to the tuple
 * type code, and metadata comes from MetaDataTool converting the record model.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Array;
import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.datatypes.MirevoArrayBaseObject;
import com.mirevo.datatypes.MirevoBlobBaseBytes;
import com.mirevo.datatypes.MirevoClobBaseString;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import java.math.BigDecimal;

import jet.connect.DbArray;
import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbTinyInt;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine8.util.JBoolean;

public class TupleAdapterRecord implements ITuple {
  private JRecord record;
  /**
   * Null flag of the most recent typed getter call; isNull does not change it.
   */
  private boolean lastNull;

  public TupleAdapterRecord(JRecord record) {
    this.record = record;
  }

  /**
   * init and close do nothing, since the adapter only wraps the record.
   */
  public void    init (int mode) throws DSException {}
  public boolean isNull (int columnIndex) throws DSException {return record.getCell(columnIndex-1).bNull;}
  public boolean wasNull () throws DSException { return lastNull; }
  public void    close () throws DSException {}
  /**
   * Converts the record model again on every call.
   */
  public JRelationMetaData getMetaData () throws DSException {
    return MetaDataTool.convert2RelationMetaData(record.getRecordModel());
  }
  public int     dataType (int columnNumber) throws DSException {return Types.sqlTypeToType(record.getRecordModel().getColDesc(columnNumber-1).getSqlType());}
  /**
   * For example, getBigDecimal(1) reads cell 0; a cell of another type fails with
   * ClassCastException.
   */
  public BigDecimal getBigDecimal (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null; else return ((DbDecimal)record.getCell(columnIndex-1)).value;}
  public Blob    getBlob (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null; else return new MirevoBlobBaseBytes(((DbBinary)record.getCell(columnIndex-1)).value);}
  /**
   * A null cell reads as false, so only wasNull tells it apart from a stored false.
   */
  public boolean getBoolean (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return false; else return ((DbBit)record.getCell(columnIndex-1)).value;}
  public byte    getByte (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return 0; else return ((DbTinyInt)record.getCell(columnIndex-1)).byteValue();}
  /**
   * Returns the cell's own byte array, so changes to it reach the record.
   */
  public byte [] getBytes (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null; else return ((DbBinary)record.getCell(columnIndex-1)).value;}
  public Clob    getClob (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null; else return new MirevoClobBaseString(((DbChar)record.getCell(columnIndex-1)).value);}
  public Date    getDate (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null; else return new MirevoDate(((DbDate)record.getCell(columnIndex-1)).value);}
  public double  getDouble (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return 0; else return ((DbDouble)record.getCell(columnIndex-1)).value;}
  public float   getFloat (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return 0; else return ((DbReal)record.getCell(columnIndex-1)).value;}
  public int     getInt (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return 0; else return ((DbInteger)record.getCell(columnIndex-1)).value;}
  public long    getLong (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return 0; else return ((DbBigInt)record.getCell(columnIndex-1)).value;}

  /**
   * Primitive results are boxed, so a null INTEGER cell comes back as Integer 0, not null, and
   * callers need wasNull to tell them apart. Type codes without a case, such as an array column,
   * throw DSException 6036 carrying the column number and the type code.
   */
  public Object  getObject (int columnIndex) throws DSException {
    // dataType and the typed getters take the 1-based column index themselves
    int dataType = dataType(columnIndex);
    switch (dataType) {
      case Types.BIT:
        // Booleans are wrapped in JBoolean here, not java.lang.Boolean.
        return new JBoolean(getBoolean(columnIndex));
      case Types.TINYINT:
        return new Byte(getByte(columnIndex));
      case Types.BIGINT:
        return new Long(getLong(columnIndex));
      case Types.BINARY:
        return getBytes(columnIndex);
      case Types.DECIMAL:
        return getBigDecimal(columnIndex);
      case Types.INTEGER:
        return new Integer(getInt(columnIndex));
      case Types.SMALLINT:
        return new Short(getShort(columnIndex));
      case Types.FLOAT:
        return new Float(getFloat(columnIndex));
      case Types.DOUBLE:
        return new Double(getDouble(columnIndex));
      case Types.VARCHAR:
        return getString(columnIndex);
      case Types.DATE:
        return getDate(columnIndex);
      case Types.TIME:
        return getTime(columnIndex);
      case Types.TIMESTAMP:
        return getTimeStamp(columnIndex);
      case Types.BLOB:
        return getBlob(columnIndex);
      case Types.CLOB:
        return getClob(columnIndex);
      case Types.RELATION:
        return getRelationData(columnIndex);
      default:
        throw new DSException(6036,
            new Object[] {Integer.toString(columnIndex),Integer.toString(dataType)});
    }
  }

  public short   getShort (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull;if (lastNull) return 0; else return ((DbSmallInt)record.getCell(columnIndex-1)).value;}
  public String  getString (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null; else return ((DbChar)record.getCell(columnIndex-1)).value;}
  public Time    getTime (int columnIndex) throws DSException { lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null; else return new MirevoTime(((DbTime)record.getCell(columnIndex-1)).value);}
  /**
   * The timestamp is built from the millisecond value, then the nanos are copied over in a
   * separate step.
   */
  public Timestamp getTimeStamp (int columnIndex) throws DSException {
    lastNull = record.getCell(columnIndex-1).bNull;
    if (lastNull) return null; else {
      DbTimestamp v=((DbTimestamp)record.getCell(columnIndex-1));
      MirevoTimeStamp t=new MirevoTimeStamp(v.value);
      t.setNanos(v.getNanos());
      return t;
    }
  }
  /**
   * The element type passed on is the SQL type from the cell's own descriptor.
   */
  public Array   getArray (int columnIndex) throws DSException {
    lastNull = record.getCell(columnIndex-1).bNull; if (lastNull) return null;
    DbArray ar= (DbArray)record.getCell(columnIndex-1);
    return new MirevoArrayBaseObject(ar.desc.sqlType,ar.getValue());
  }
  /**
   * With assertions enabled this throws AssertionError; otherwise it returns null.
   */
  public IRelationData getRelationData (int columnIndex) throws DSException {
    assert(false);
    return null;
  }

}
