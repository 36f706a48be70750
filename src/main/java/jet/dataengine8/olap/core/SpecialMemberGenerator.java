/*
 * Computes a dimension member for date, time or timestamp columns by running a formula over each
 * row's value. The constructor builds a two-column record of the column's SQL type, points the
 * formula's target at column 0 and its column descriptor at column 1, and keeps both cells as
 * DbDateTime objects. Each getDimensionValue call writes the row's millisecond time into the
 * column 0 cell, executes the formula against that record, and wraps the column 1 cell's result in
 * the date type that matches the column.
 */
package jet.dataengine8.olap.core;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JRelationAccessor;
import com.mirevo.datatypes.MirevoDate;
import com.mirevo.datatypes.MirevoTime;
import com.mirevo.datatypes.MirevoTimeStamp;

import jet.connect.DbColDesc;
import jet.connect.DbDateTime;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaInfo;

public class SpecialMemberGenerator extends DimensionMemberGenerator {
  private JavaFormulaImpl javaFormulaImpl = new JavaFormulaImpl();

  private SpecFormula specFormula = null;

  private DbDateTime inputDateTime = null;

  private DbDateTime outputDateTime = null;

  public final SpecFormulaInfo specFormulaInfo;

  public SpecialMemberGenerator(int columnIndex, int columnType, SpecFormulaInfo specFormulaInfo) {
    super(columnIndex, columnType);
    this.specFormulaInfo = specFormulaInfo;
    DbColDesc[] dbColDesc = new DbColDesc[2];
    for (int a = 0, l = dbColDesc.length; a < l; a ++) {
      dbColDesc[a] = new DbColDesc("", Types.typeToSQLType(columnType), 0, 0, 2);
      dbColDesc[a].setColIndex(a);
    }
    Record record = new SpecialRecord(dbColDesc);
    specFormula = new SpecFormula(specFormulaInfo);
    javaFormulaImpl.setEnvironment(record);
    specFormula.setTarget(dbColDesc[0]);
    specFormula.setColDesc(dbColDesc[1]);
    // The casts assume the record creates DbDateTime cells for this column type. These two cells
    // are reused by every call, so one instance must not serve overlapping calls.
    inputDateTime = (DbDateTime) record.getCell(dbColDesc[0]);
    outputDateTime = (DbDateTime) record.getCell(dbColDesc[1]);
  }

  public Object getDimensionValue(JRelationAccessor relation) throws DSException {
    switch (colType) {
      // Column types other than DATE, TIME and TIMESTAMP fail here with code 3014, before the
      // formula runs.
      case Types.DATE: inputDateTime.set(relation.getDate(colIndex).getTime()); break;
      case Types.TIME: inputDateTime.set(relation.getTime(colIndex).getTime()); break;
      case Types.TIMESTAMP: inputDateTime.set(relation.getTimestamp(colIndex).getTime()); break;
      default: throw new DSException(3014, new String[] {String.valueOf(colIndex), String.valueOf(colType)});
    }
    specFormula.exec(javaFormulaImpl);
    // This switch mirrors the first one, so a type that passed above gets the wrapper of the same
    // kind.
    switch (colType) {
      case Types.DATE: return new MirevoDate(outputDateTime.get()); 
      case Types.TIME: return new MirevoTime(outputDateTime.get());
      case Types.TIMESTAMP: return new MirevoTimeStamp(outputDateTime.get()); 
      default: throw new DSException(3015, new String[] {String.valueOf(colIndex), String.valueOf(colType)});
    }
  }

  /**
   * No member produced here is reported as the catch-all other member.
   */
  public boolean wasOther() {
    return false;
  }
}
