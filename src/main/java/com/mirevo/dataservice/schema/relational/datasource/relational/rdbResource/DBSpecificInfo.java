package com.mirevo.dataservice.schema.relational.datasource.relational.rdbResource;

/**
 * What is particular to one kind of database. RdbConnection has none to give.
 */
public interface DBSpecificInfo {
}
