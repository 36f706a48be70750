/*
 * Base for data source connection objects: keeps a connection URL, empty until set, and a data
 * source time zone, null until set, and adds the URL to the debug dump after the inherited fields.
 */
package com.mirevo.dataservice.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;
import com.mirevo.dataservice.schema.ASchemaObject;

import jet.dataengine.api.DSException;

public abstract class ADSConnection extends ASchemaObject implements JDSConnection {
  String url = "";
  private String timeZone;

  public ADSConnection(String name, DataSchemaObjectType type) throws DSException {
    super(name, type);
  }

  public String getUrl() { return this.url; }

  public void setUrl(String url) {
    this.url = url;
  }

  public void dump() {
    super.dump();
    log.debug("ConnectionUrl: " + getUrl());
  }

  /**
   * Final, so subclasses cannot change how the time zone is stored.
   */
  public final void setDataSourceTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public final String getDataSourceTimeZone() {
    return this.timeZone;
  }
}
