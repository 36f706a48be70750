/*
 * Opens and closes the JDBC link for a data source and reports what the database holds, from
 * catalog names down to the record model of a single table.
 */
package com.mirevo.dataservice.api.schema.relational.datasource.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;

import java.sql.Connection;

import jet.dataengine.api.DSException;

/**
 * A JDBC data source connection: its driver and login, the quoting and name parts its database
 * uses, and the catalogs, schemas and tables it holds.
 */
public interface JRdbConnection extends JDSConnection {

    Connection getConnection() throws DSException;

    boolean closeConnection();

    String getDriver();

    String getUser();

    String getPassword();

    String quotedWhenNeed(String name);

    /**
     * The three checks tell how many parts (catalog, schema, table) a qualified table name has on
     * this database.
     */
    boolean is1PartName();

    boolean is2PartName();

    boolean is3PartName();

    String[] getCatalogNames() throws DSException;

    String[] getSchemaNames() throws DSException;

    String[] getTableNames(String catalog, String schema) throws DSException;

    /**
     * The qualified name passed here should carry as many parts as the checks above report.
     */
    JRelationModel getRecordModel(String qualifiedTableName) throws DSException;
}
