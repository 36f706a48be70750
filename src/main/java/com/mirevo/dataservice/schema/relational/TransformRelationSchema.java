/*
 * Defines a relational schema whose content is a set of transform field joins, kept in a typed
 * namespace that the constructor registers; addJoin stores joins and getJoin reads them back as an
 * array. It carries no data source connection: getDSConnection yields null and setDSConnection
 * ignores its argument.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.JSchemaObjectTypedNameSpace;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;

import jet.dataengine.api.DSException;

public class TransformRelationSchema extends ARelationalSchema implements JTransformRelationSchema {
  public TransformRelationSchema(String name) throws DSException {
    super(name, DataSchemaObjectType.TRANSFORMRELATIONALSCHEMA);
    // The namespace must exist before getJoin or getTransformFieldJoinContainer look it up.
    addTypedNameSpace(DataSchemaObjectType.TRANSFORMFIELDJOIN);
  }

  public void addJoin(TransformFieldJoin join) throws DSException {
    addContentElement(join);
  }

  public TransformFieldJoin[] getJoin() throws DSException {
    return (TransformFieldJoin[]) getTransformFieldJoinContainer().getAllContentElements(new TransformFieldJoin[0]);
  }

  protected JSchemaObjectTypedNameSpace getTransformFieldJoinContainer() throws DSException {
    return getTypedNameSpace(DataSchemaObjectType.TRANSFORMFIELDJOIN);
  }

  public JDSConnection getDSConnection() throws DSException { return null; }

  public void setDSConnection(JDSConnection connection) throws DSException {}
}
