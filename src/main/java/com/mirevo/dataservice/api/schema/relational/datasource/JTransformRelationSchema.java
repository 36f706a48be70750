package com.mirevo.dataservice.api.schema.relational.datasource;

/**
 * A data source schema made by transforming another source (such as XML) into relations.
 */
public interface JTransformRelationSchema extends JDataSourceSchema {
}
