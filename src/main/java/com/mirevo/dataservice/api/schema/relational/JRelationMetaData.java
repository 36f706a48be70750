/*
 * Describes a relation's columns by 1-based index, each backed by the JAttribute that getAttribute
 * returns. The per-column getters mirror ResultSetMetaData, so relation code reads like code for
 * JDBC results.
 */
package com.mirevo.dataservice.api.schema.relational;

import jet.dataengine.api.DSException;

/**
 * The columns of a relation, numbered from 1, described as java.sql.ResultSetMetaData describes
 * a result's columns.
 */
public interface JRelationMetaData {

    int getColumnCount() throws DSException;

    JAttribute getAttribute(int column) throws DSException;

    /** The 1-based number of the column of that name (alias name first, ignoring case); 0 if none. */
    int findColumn(String name) throws DSException;

    String getColumnName(int column) throws DSException;

    /**
     * As in ResultSetMetaData, the label is the name a query shows, which may differ from the
     * column name.
     */
    String getColumnLabel(int column) throws DSException;

    int getColumnType(int column) throws DSException;

    String getColumnTypeName(int column) throws DSException;

    String getColumnClassName(int column) throws DSException;

    int getColumnDisplaySize(int column) throws DSException;

    int getPrecision(int column) throws DSException;

    int getScale(int column) throws DSException;

    /**
     * Answers with ResultSetMetaData's codes: 0 for no nulls, 1 for nullable, 2 for unknown.
     */
    int isNullable(int column) throws DSException;

    boolean isCaseSensitive(int column) throws DSException;

    boolean isCurrency(int column) throws DSException;

    boolean isSigned(int column) throws DSException;

    boolean isReadOnly();
}
