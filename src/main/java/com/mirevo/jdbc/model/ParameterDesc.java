/*
 * Holds one table parameter as three public fields that callers read and change directly; nothing
 * here checks the type against the value.
 */
package com.mirevo.jdbc.model;

import jet.connect.DbValue;

/**
 * A parameter of a table of an object or file data source: its name, SQL type (-1 when not
 * known) and its value or default value.
 */
public class ParameterDesc {
    public String name;
    public int sqlType;
    public DbValue defaultValue;

    public ParameterDesc(String name, int sqlType, DbValue defaultValue) {
        this.name = name;
        this.sqlType = sqlType;
        this.defaultValue = defaultValue;
    }
}
