/*
 * Wraps a JDBC connection to a relational database and reads catalog, schema, table and column
 * metadata from it. Connection settings (driver class, URL, user, password) are set through
 * setters and used lazily: initConnection opens one java.sql.Connection, kept in a field and
 * reused by the metadata calls until closeConnection drops it. getRecordModel turns a dotted table
 * name into a relation model holding one data field per column, each tagged with type, size and
 * primary key flag. Date and time formats, database name and version are stored settings that this
 * class only reports.
 */
package com.mirevo.dataservice.schema.relational.datasource.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;
import com.mirevo.dataservice.schema.relational.datasource.ADSConnection;
import com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource.DBSpecificInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.util.StringTools;
import jet.dataengine8.util.StringToolKit;

import toolkit.db.DbTools;

/**
 * Every metadata method calls initConnection first, which opens the connection when it is not open.
 */
public class RdbConnection
  extends ADSConnection
  implements JRdbConnection
{
  /**
   * Stored only; the metadata methods take their catalog as an argument and do not read this
   * value.
   */
  public String getCurrentCatalog()
  {
    return currentCatalog;
  }

  public void setCurrentCatalog(String currentCatalog) {
    this.currentCatalog = currentCatalog;
  }

  /**
   * Opened lazily by initConnection and set back to null by a successful closeConnection.
   */
  private Connection connection = null;

  /**
   * The qualify name type defaults to 3, so is3PartName is true until setDBQualifyNameType changes
   * it.
   */
  private String databaseName; private String databaseVersion; private String dateFormatString; private int qualifyNameType = 3;

  private String driver = "";
  private String extraKeyWords;
  private String extraNameChar;
  private String password = "";
  private String quoteChar;
  private String timeFormatString;
  private String timeStampFormatString;
  private String user = "";

  private String currentCatalog;

  public RdbConnection(String name) throws DSException {
    super(name, DataSchemaObjectType.RDBCONNECTION);
  }

  /**
   * When close throws, the reference is kept, so later calls still see a connection and
   * initConnection will not open a new one.
   */
  public boolean closeConnection() {
    if (this.connection == null)
      return true;
    try {
      this.connection.close();
      this.connection = null;
      return true;
    } catch (Exception e) {
      e.printStackTrace();

      return false;
    }
  }

  public void dump() {
    super.dump();
    if (log.isDebugEnabled()) {
      log.debug("Connection Information : ");
      log.debug(" Driver :" + getDriver());
      log.debug(" URL :" + getUrl());
      log.debug(" User :" + getUser());
      log.debug(" Password :" + "******");
      log.debug(" Database name :" + getDatabaseName());
      log.debug(" QuoteChar :" + getQuoteChar());
      log.debug(" Extra key words :" + getExtraKeyWords());
      log.debug(" Extra Name Char :" + getExtraNameChar());
      // Codes other than 1, 2 and 3 are logged as unknown.
      log.debug(" DBQualifyNameType : " + (
          is1PartName() ? " 1 Part" : is2PartName() ? " 2 Part" : is3PartName() ? " 3 Part" : " Unknow! "));
    }
  }

  public String[] getCatalogNames() throws DSException {
    try {
      initConnection();
      // Column 1 of the getCatalogs result is the catalog name, per the JDBC DatabaseMetaData
      // contract.
      ResultSet catalogs = this.connection.getMetaData().getCatalogs();
      List<String> list = new ArrayList();
      while (catalogs.next()) {
        list.add(catalogs.getString(1));
      }
      catalogs.close();
      String[] names = new String[list.size()];
      list.toArray(names);
      return names;
    } catch (SQLException e) {
      throw new DSException(2098, e);
    }
  }

  public Connection getConnection() throws DSException {
    initConnection();
    return this.connection;
  }

  public String getDatabaseName() { return this.databaseName; }

  public String getDatabaseVersion() { return this.databaseVersion; }

  public String getDateFormatString() { return this.dateFormatString; }

  /**
   * The fallback name is returned only by this getter; initConnection reads the driver field and
   * skips class loading when it is empty.
   */
  public String getDriver() { return StringTools.isEmptyString(this.driver) ? "sun.jdbc.odbc.JdbcOdbcDriver" : this.driver; }

  public String getExtraKeyWords() { return this.extraKeyWords; }

  public String getExtraNameChar() { return this.extraNameChar; }

  public String getPassword() { return this.password; }

  public String getQuoteChar() { return this.quoteChar; }

  /**
   * Splits the name on dots: three parts are catalog, schema and table, two are schema and table,
   * one is the table alone, and more than three throws. Example: "sales.dbo.orders" gives catalog
   * "sales", schema "dbo", table "orders"; "orders" leaves catalog and schema null, which JDBC
   * treats as not narrowing the search.
   */
  public JRelationModel getRecordModel(String qualifiedTableName) throws DSException {
    String catalog = null, schema = null, tableName = null;


    int index = 0;
    String[] parts = StringToolKit.splitString(qualifiedTableName, ".");
    if (parts.length > 3) {
      throw new RuntimeException();
    }
    if (parts.length == 3) {
      catalog = parts[index];
      index++;
    }
    if (parts.length > 1) {
      schema = parts[index];
      index++;
    }
    tableName = parts[index];

    DatabaseMetaData metaData = null;
    try {
      // getConnection opens the connection first if needed; its failures surface as DSException
      // 2096, while a metadata failure here is 2097.
      metaData = getConnection().getMetaData();
    } catch (SQLException e) {
      throw new DSException(2097, e);
    }

    String qualifiedName = "";
    if (catalog != null)
      qualifiedName = catalog + "_";
    if (schema != null)
      qualifiedName = qualifiedName + schema + "_";
    qualifiedName = qualifiedName + tableName;




    RdbRelationModel model = new RdbRelationModel(tableName);
    model.setNameInDs(tableName);

    ResultSet columns = null;
    try {
      columns = metaData.getColumns(catalog, schema, tableName, "%");
      while (columns.next()) {
        String columnName = columns.getString("COLUMN_NAME");


        RdbDataField field = new RdbDataField(columnName);
        field.setNameInDs(columnName);

        field.setDataType(columns.getInt("DATA_TYPE"));

        field.setLength(columns.getInt("COLUMN_SIZE"));
        try {
          // Primary keys are fetched again for each column and the field is flagged when a key
          // column name matches; a failure here is only logged, leaving the flag false.
          ResultSet primaryKeys = metaData.getPrimaryKeys(catalog, schema, tableName);
          while (primaryKeys.next()) {
            if (primaryKeys.getString("COLUMN_NAME").equals(columnName))
            {
              field.setPrimaryKey(true);
            }
          }
          primaryKeys.close();
        }
        catch (SQLException e) {
          if (log.isDebugEnabled()) {
            log.debug("Get Table error!");
          }
        }

        // Precision and scale are not read from the metadata and are 0 for every field built here.
        field.setPrecision(0);
        field.setScale(0);
        model.addContentElement(field);
        // Once linked, getNameInDs returns the model name, an underscore and the column name when
        // the model name is non-empty, replacing the column name set above.
        field.setRelationModel(model);
      }
      return model;
    } catch (SQLException e) {
      throw new DSException(2099, e);
    } finally {
      // Closed in finally so the column cursor is released on both success and error; a close
      // failure is only logged.
      if (columns != null) {
        try {
          columns.close();
        } catch (SQLException e) {
          if (log.isDebugEnabled()) {
            log.debug("Close columns error!");
          }
        }
      }
    }

  }

  public String[] getSchemaNames() throws DSException {
    try {
      DatabaseMetaData metaData = getConnection().getMetaData();
      List<String> list = new ArrayList();
      try {
        // A failure listing schemas is logged and the names collected so far are returned, so it
        // yields an empty or partial array instead of an error.
        ResultSet schemas = metaData.getSchemas();
        while (schemas.next()) {
          list.add(schemas.getString(1));
        }
        schemas.close();
      } catch (SQLException e) {
        if (log.isDebugEnabled()) {
          log.debug("Get schema error!");
        }
      }
      String[] names = new String[list.size()];
      list.toArray(names);
      return names;
    } catch (SQLException e) {
      throw new DSException(2100, e);
    }
  }

  public String[] getTableNames(String catalog, String schema) throws DSException {
    ArrayList list = new ArrayList();
    ResultSet resultSet = null;
    String catalogName = null;
    String[] tableTypes = { "TABLE", "VIEW" };
    // The catalog is passed to getTables only together with a schema; with a null schema both are
    // null, so tables from every catalog and schema are listed.
    if (schema != null)
      catalogName = catalog;
    try {
      initConnection();
      ResultSet tables = this.connection.getMetaData().getTables(catalogName, schema, "%", tableTypes);
      while (tables.next()) {
        // Column 3 of the getTables result is the table name.
        list.add(tables.getString(3));
      }
      tables.close();
    } catch (SQLException e) {
      throw new DSException(2101, e);
    }

    String[] names = new String[list.size()];
    list.toArray(names);
    return names;
  }

  public String getTimeFormatString() { return this.timeFormatString; }

  public String getTimeStampFormatString() { return this.timeStampFormatString; }

  public String getUser() { return this.user; }

  /**
   * Opens the JDBC connection with the URL, user and password, loading the driver class first
   * when one is set. Failures are DSException 2096.
   */
  public void initConnection() throws DSException {
    // Returns early when a connection already exists, so settings changed after the first call
    // take effect only after closeConnection.
    if (this.connection != null)
      return;
    try {
      if (!StringTools.isEmptyString(this.driver))
        Class.forName(this.driver);
      this.connection = DriverManager.getConnection(getUrl(), this.user, this.password);
    } catch (ClassNotFoundException e) {
      throw new DSException(2096, e);
    } catch (SQLException e) {
      throw new DSException(2096, e);
    }
  }

  public boolean is1PartName() { return (this.qualifyNameType == 1); }

  public boolean is2PartName() { return (this.qualifyNameType == 2); }

  public boolean is3PartName() { return (this.qualifyNameType == 3); }

  public String quotedWhenNeed(String name) {
    return DbTools.quotedWhenNeed(name, this.extraNameChar, this.quoteChar, this.extraKeyWords);
  }

  public DBSpecificInfo getDBSpecificInfo() { return null; }



  public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }

  public void setDatabaseVersion(String databaseVersion) { this.databaseVersion = databaseVersion; }

  public void setDateFormatString(String dateFormatString) { this.dateFormatString = dateFormatString; }

  public void setDBQualifyNameType(int qualifyNameType) { this.qualifyNameType = qualifyNameType; }

  public void setDriver(String driver) { this.driver = driver; }

  public void setExtraKeyWords(String extraKeyWords) { this.extraKeyWords = extraKeyWords; }

  public void setExtraNameChar(String extraNameChar) { this.extraNameChar = extraNameChar; }

  public void setPassword(String password) { this.password = password; }

  public void setQuoteChar(String quoteChar) { this.quoteChar = quoteChar; }

  public void setTimeFormatString(String timeFormatString) { this.timeFormatString = timeFormatString; }

  public void setTimeStampFormatString(String timeStampFormatString) { this.timeStampFormatString = timeStampFormatString; }

  public void setUser(String user) { this.user = user; }

  /**
   * Either returns true or throws; it never reports false.
   */
  public boolean testConnection() throws DSException {
    initConnection();
    return true;
  }


  public int getType() { return 2; }
}
