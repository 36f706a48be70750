/*
 * Abstract field of a data source relation, carrying SQL type metadata (type, precision, scale,
 * length, nullability, currency and case flags), a position index, a primary key flag and, for
 * array types, a base type. The field is linked back to its owning relation model, and getNameInDs
 * derives the field's data source name from that model's name at every call.
 */
package com.mirevo.dataservice.schema.relational.datasource;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JFieldMapping;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;
import com.mirevo.dataservice.relational.datasource.ADataField;
import com.mirevo.dataservice.schema.relational.RelationModel;

import jet.dataengine.api.DSException;
import jet.dataengine.util.StringTools;

public abstract class DSDataField extends ADataField implements JDSDataField, JFieldMapping {
  /**
   * -1 means no index has been assigned.
   */
  protected int fieldIndex = -1;
  protected int dataType = 0;
  protected int precision = 0;
  protected int scale = 0;
  protected int length = 0;
  protected String nameInDs = "";
  protected boolean isCaseSensitive = true;
  protected boolean isCurrency = false;
  /**
   * Nullability is kept as an int code rather than a boolean; the two-argument constructor passes
   * this same default.
   */
  protected int isNullable = 2;

  protected RelationModel relationModel = null;
  /**
   * Element type for array fields, -1 until setBaseType is called.
   */
  protected int baseType = -1;
  public RelationModel getRelationModel() { return this.relationModel; }


  public void setRelationModel(RelationModel relationModel) { this.relationModel = relationModel; }


  public DSDataField(String name) throws DSException {
    super(name);
    // Sets the inherited mapping type; every constructor chains to this one.
    this.fieldMappingType = 0;
  }

  public DSDataField(String name, int dataType, int precision, int scale, int length, boolean isCurrency, int isNullable, boolean isCaseSensitive) throws DSException {
    this(name);
    this.dataType = dataType;
    this.precision = precision;
    this.scale = scale;
    this.length = length;
    this.isCaseSensitive = isCaseSensitive;
    this.isCurrency = isCurrency;
    this.isNullable = isNullable;
  }

  public DSDataField(String name, int dataType) throws DSException {
    // Unlike the name-only constructor, which leaves isCaseSensitive true, this one passes false.
    this(name, dataType, 0, 0, 0, false, 2, false);
  }

  public int getDataType() { return this.dataType; }

  public int getPrecision() { return this.precision; }

  public int getScale() { return this.scale; }

  public int getLength() { return this.length; }

  public JDataField[] getDependentDataFields() { return new JDataField[] { this }; }



  public void setDataType(int dataType) { this.dataType = dataType; }

  public void setPrecision(int precision) { this.precision = precision; }

  public void setScale(int scale) { this.scale = scale; }

  public void setLength(int length) { this.length = length; }

  public void setNameInDs(String nameInDs) { this.nameInDs = nameInDs; }

  /**
   * Recomputes and stores nameInDs on each call, so a value given to setNameInDs is replaced on
   * the next read. Example: a field "id" in a model named "orders" yields "orders_id"; with no
   * model, or a model with an empty name, it yields "id".
   */
  public String getNameInDs() {
    if (this.relationModel == null) {
      setNameInDs(this.name);
    } else if (!StringTools.isEmptyString(this.relationModel.getName())) {
      setNameInDs(this.relationModel.getName() + "_" + this.name);
    } else {
      setNameInDs(this.name);
    }
    return this.nameInDs;
  }

  public void setCaseSensitive(boolean isCaseSensitive) { this.isCaseSensitive = isCaseSensitive; }

  public void setIsCurrency(boolean isCurrency) { this.isCurrency = isCurrency; }

  public void setIsNullable(int isNullable) { this.isNullable = isNullable; }

  public boolean isCaseSensitive() { return this.isCaseSensitive; }

  public boolean isCurrency() { return this.isCurrency; }

  public int isNullable() { return this.isNullable; }

  public void dump() {
    super.dump();
    log.debug("NameInDs: " + getNameInDs());
  }

  public int getFieldIndex() { return this.fieldIndex; }

  public void setFieldIndex(int fieldIndex) { this.fieldIndex = fieldIndex; }

  public int getBaseType() {
    // 2003 is java.sql.Types.ARRAY
    assert this.dataType == Types.ARRAY : "this is not a array! type is " + Types.getDataTypeName(this.dataType) + "(" + this.dataType + ")";
    return this.baseType;
  }
  public void setBaseType(int baseType) { this.baseType = baseType; }

  protected boolean isPrimaryKey = false;

  public boolean isPrimaryKey() { return this.isPrimaryKey; }

  public void setPrimaryKey(boolean isPrimaryKey) { this.isPrimaryKey = isPrimaryKey; }
}
