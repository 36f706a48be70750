/*
 * Describes a report parameter to the query side; ParameterMapping reads the value, data type and
 * stored procedure position through it.
 */
package com.mirevo.dataservice.relational.datasource;

import jet.connect.DbValue;

/**
 * A report parameter as a query uses it: its value, its data type, and whether its value names a
 * column (a reference parameter) rather than being a value.
 */
public interface JParameter {

    String getName();

    DbValue getDbValue();

    int getDataType();

    boolean isReference();

    /** The place of the parameter in a stored procedure call, from 0; -1 when it has none. */
    int getParameterIndex();
}
