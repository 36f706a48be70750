package com.mirevo.dataservice.api.schema.relational;

/**
 * The columns of the rows a data source connection returns.
 */
public interface JRowDataMetaData extends JRelationMetaData {
}
