/*
 * Adds value-based equality and hashing to a record, so two records whose cells hold equal values
 * compare equal and give the same hash, for example as keys in a hash map. equals compares the
 * cell arrays position by position with DbValue.equals. hashCode adds up a hash for each non-null
 * cell, chosen by the column's SQL type.
 */
package jet.dataengine8.dbbuffer;

import java.sql.Types;

import jet.connect.DbBigInt;
import jet.connect.DbBinary;
import jet.connect.DbBit;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbTinyInt;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

public class RecordImplCompareAble extends RecordImpl {
  public RecordImplCompareAble(RecordModelInfo cds) {
    super(cds);
  }

  public RecordImplCompareAble(RecordModel cds) {
    super(cds);
  }

  public RecordImplCompareAble(DbColDesc[] cds) {
    super(cds);
  }

  /**
   * The other object must also be this subclass; a plain RecordImpl with the same values is never
   * equal. Arrays of different length are unequal at once.
   */
  public boolean equals(Object other) {
    if (!(other instanceof RecordImplCompareAble)) return false;
    RecordImplCompareAble otherRecord = (RecordImplCompareAble) other;
    final DbValue[] dbv1 = getValueArray();
    final DbValue[] dbv2 = otherRecord.getValueArray();
    if(dbv1.length!=dbv2.length) return false;
    for(int i=0;i<dbv1.length;i++){
      if(!dbv1[i].equals(dbv2[i])) return false;
    }
    return true;
  }

  /**
   * Null cells add nothing, and sums wrap on int overflow. Because the hash is a plain sum, the
   * order of columns does not matter: an INTEGER 5 with a VARCHAR "a" (hash 97) gives 102 either
   * way round.
   */
  public int hashCode() {
    int code = 0;

    DbValue[] arrVal=getValueArray();
    for (int i = 0; i < arrVal.length; i++)  {
      if(arrVal[i].bNull) continue;
      switch (arrVal[i].desc.getSqlType()) {
       case Types.BIT :
         // Boolean hashes are 1231 for true and 1237 for false.
         code += new Boolean(((DbBit) arrVal[i]).value).hashCode();
         break;
       case Types.TINYINT :
         code += ((DbTinyInt) arrVal[i]).value;
         break;
       case Types.SMALLINT :
         code += ((DbSmallInt) arrVal[i]).value;
         break;
       case Types.INTEGER :
         code += ((DbInteger) arrVal[i]).value;
         break;
       case Types.BIGINT :
         code += new Long(((DbBigInt) arrVal[i]).value).hashCode();
         break;

       case Types.FLOAT :
       case Types.REAL :
         code += new Float(((DbReal) arrVal[i]).value).hashCode();
         break;
       case Types.DOUBLE :
         code += new Double(((DbDouble) arrVal[i]).value).hashCode();
         break;

       case Types.BINARY :
       case Types.LONGVARBINARY :
       // Adds the signed byte values, so bytes {1, -1} give 0, and so does an empty array.
       case Types.BLOB :{
         int tempHash=0;
         byte[] tempVal=((DbBinary) arrVal[i]).value;
         for (int j = 0; j < tempVal.length; j++) {
            tempHash+=tempVal[j];
         }
         code+=tempHash;
       }
       break;
       case Types.DECIMAL :
       case Types.NUMERIC :
         code += ((DbDecimal) arrVal[i]).value.hashCode();
         break;

       case Types.CHAR :
       case Types.VARCHAR :
       case Types.LONGVARCHAR :
       case Types.CLOB :
         code += ((DbChar) arrVal[i]).value.hashCode();
         break;

       case Types.DATE :
         code += new Long(((DbDate) arrVal[i]).value).hashCode();
         break;

       case Types.TIME :
         code += new Long(((DbTime) arrVal[i]).value).hashCode();
         break;

       case Types.TIMESTAMP :
         code += new Long(((DbTimestamp) arrVal[i]).value).hashCode();
         // The nanos are added on top of the millisecond hash, so timestamps that differ only in
         // nanos still hash differently.
         code += ((DbTimestamp) arrVal[i]).nanos;
         break;
        // With assertions off, a column of an unlisted type adds nothing to the hash.
        default:
        assert false;
        break;
       }
    }
    return code;
  }

}
