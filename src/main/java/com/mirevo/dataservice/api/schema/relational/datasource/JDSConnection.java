/*
 * Holds how a data source is reached: its URL and a time zone named for the data source, both
 * settable.
 */
package com.mirevo.dataservice.api.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.JSchemaObject;

/**
 * How a data source is reached.
 */
public interface JDSConnection extends JSchemaObject {

    String getUrl();

    void setUrl(String url);

    String getDataSourceTimeZone();

    void setDataSourceTimeZone(String timeZone);
}
