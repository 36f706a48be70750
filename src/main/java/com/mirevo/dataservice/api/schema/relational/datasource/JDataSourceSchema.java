/*
 * A relational schema bound to one data source connection, which can be read or replaced. Either
 * call may fail with DSException.
 */
package com.mirevo.dataservice.api.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;

import jet.dataengine.api.DSException;

/**
 * A relational schema read from one data source connection.
 */
public interface JDataSourceSchema extends JRelationalSchema {

    JDSConnection getDSConnection() throws DSException;

    void setDSConnection(JDSConnection connection) throws DSException;
}
