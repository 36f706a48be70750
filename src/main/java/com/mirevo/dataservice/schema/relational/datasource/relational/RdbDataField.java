/*
 * Concrete data field for relational database tables, built per column by RdbConnection when it
 * reads a record model. On top of the inherited metadata it holds an optional SQL expression with
 * a separate flag for whether to use it, and both the data type and the SQL data type accessors
 * read and write the same inherited dataType field. Its debug dump and toString report the field's
 * names, type and index.
 */
package com.mirevo.dataservice.schema.relational.datasource.relational;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

import jet.dataengine.api.DSException;
import jet.dataengine.util.StringTools;

public class RdbDataField extends DSDataField implements JRdbDataField {
  private String expression;

  public RdbDataField(String name, int dataType) throws DSException {
    super(name, dataType);
  }

  /**
   * Independent of expression: setting an expression does not turn this on.
   */
  private boolean useExpression;

  public RdbDataField(String name, int dataType, int precision, int scale, int length, boolean isCurrency, int isNullable, boolean isCaseSensitive) throws DSException {
    super(name, dataType, precision, scale, length, isCurrency, isNullable, isCaseSensitive);
  }

  public RdbDataField(String name) throws DSException {
    super(name);
  }

  public int getDataType() {
    return this.dataType;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  public void dump() {
    super.dump();
    if (log.isDebugEnabled()) {
      log.debug("Name :" + getName());
      // Guards against fields not yet attached to a relation model.
      log.debug("RelationModelName :" + ((getRelationModel() == null) ? "" : getRelationModel().getName()));
      log.debug("AttributeName :" + getAttributeName());
      log.debug("FieldIndex :" + getFieldIndex());
      log.debug("NameInDatabase :" + getNameInDs());
      log.debug("Qualify Name :" + getQualifyName());
      log.debug("Alias Name(Mapping Name) :" + getAliasName());

      // Prints the type's name; toString prints both the name and the numeric code.
      log.debug("DataType :" + Types.getDataTypeName(getDataType()));
      log.debug("CanNullable :" + isNullable());
      log.debug("Precision :" + getPrecision());
      log.debug("Scale :" + getScale());
      log.debug("Length :" + getLength());
    }
  }

  public int getSqlDataType() {
    return this.dataType;
  }

  public void setSqlDataType(int dataType) {
    this.dataType = dataType;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public String getExpression() {
    return this.expression;
  }

  public void setUseExpression(boolean useExpression) {
    this.useExpression = useExpression;
  }

  public boolean useExpression() {
    return this.useExpression;
  }

  public String toString() {
    StringBuffer stringBuffer = new StringBuffer();
    // The expression segment is omitted when StringTools.isEmptyStringWithTrim reports it empty,
    // so a field whose expression is only spaces prints just alias name, name, type and index.
    stringBuffer.append(getClass().getName())
             .append(" [aliseName: ").append(this.aliasName)
             .append("; name:").append(this.name)
             .append("; dataType: ").append(Types.sqlTypeToString(this.dataType)).append("(").append(this.dataType).append(")")
             .append(StringTools.isEmptyStringWithTrim(this.expression) ? "" : ("; Exp(" + this.expression + ")"))
             .append("; fieldIndex :")
             .append(this.fieldIndex)
             .append("]");
    return stringBuffer.toString();
  }
}
