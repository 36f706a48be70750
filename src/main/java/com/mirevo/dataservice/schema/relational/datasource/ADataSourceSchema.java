/*
 * Base for data source schemas that own one connection, stored in a DSCONNECTION namespace
 * registered by the constructor. setDSConnection replaces whatever is stored, and getDSConnection
 * reads the namespace back, so a schema must be given a connection before its connection is asked
 * for.
 */
package com.mirevo.dataservice.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.JSchemaObject;
import com.mirevo.dataservice.api.schema.JSchemaObjectTypedNameSpace;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.api.schema.relational.datasource.JDataSourceSchema;
import com.mirevo.dataservice.schema.relational.ARelationalSchema;
import com.mirevo.dataservice.schema.relational.NoSuchDSOElementException;

import jet.dataengine.api.DSException;

public abstract class ADataSourceSchema extends ARelationalSchema implements JDataSourceSchema {
  public ADataSourceSchema(String name, DataSchemaObjectType type) throws DSException {
    super(name, type);
    addTypedNameSpace(DataSchemaObjectType.DSCONNECTION);
  }

  protected JSchemaObjectTypedNameSpace getDSConnectionContainer() throws DSException {
    return getTypedNameSpace(DataSchemaObjectType.DSCONNECTION);
  }

  public JDSConnection getDSConnection() throws DSException {
    JSchemaObject[] elements = (JSchemaObject[]) getDSConnectionContainer().getAllContentElements(new JSchemaObject[0]);
    // Both an empty namespace and one with several entries throw, so callers get a connection only
    // when exactly one is stored.
    if (elements.length != 1) {
      throw new NoSuchDSOElementException("Data source connection is not set yet");
    }
    return (JDSConnection)elements[0];
  }

  public void setDSConnection(JDSConnection connection) throws DSException {
    JSchemaObjectTypedNameSpace container = getDSConnectionContainer();
    // Clearing first keeps the namespace at one entry across repeated calls.
    container.removeAllContentElements();
    container.addContentElement(connection);
  }
}
