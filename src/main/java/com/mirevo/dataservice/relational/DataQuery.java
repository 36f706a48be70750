/*
 * An abstract query that holds only its text, which may be absent, and its type code.
 */
package com.mirevo.dataservice.relational;

/**
 * A query against a data source: its text (if it has one) and its kind.
 */
public abstract class DataQuery {

    public abstract String getQueryString();

    public abstract int getQueryType();
}
