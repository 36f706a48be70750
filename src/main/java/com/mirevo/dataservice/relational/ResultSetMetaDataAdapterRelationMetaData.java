/*
 * Presents a JRelationMetaData through the JDBC ResultSetMetaData interface so JDBC-style callers
 * can inspect relation columns. Questions the wrapped metadata can answer are forwarded with the
 * column number unchanged, and any DSException it raises is rethrown as an SQLException by the
 * shared sql helper. Questions it has no source for get fixed answers: no column auto-increments,
 * every column is searchable, and none can be written.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import jet.dataengine.api.DSException;

/**
 * The columns of a relation data as java.sql.ResultSetMetaData. The columns belong to no table,
 * schema or catalog (empty names) and are read-only.
 */
public class ResultSetMetaDataAdapterRelationMetaData implements ResultSetMetaData {

    /**
     * Source of every per-column answer that is not a constant; set once in the constructor and
     * never replaced.
     */
    private final JRelationMetaData metaData;

    public ResultSetMetaDataAdapterRelationMetaData(JRelationMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * Keeps the DSException's message and attaches the exception itself as the cause, so callers
     * of the JDBC methods still see the original failure in the stack trace.
     */
    static SQLException sql(DSException e) {
        return new SQLException(e.getMessage(), e);
    }

    public int getColumnCount() throws SQLException {
        try {
            return metaData.getColumnCount();
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isAutoIncrement(int column) {
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        try {
            // The column number passes through as given, so numbering and out-of-range handling
            // are whatever the wrapped metadata applies; this adapter adds no check of its own.
            return metaData.isCaseSensitive(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isSearchable(int column) {
        return true;
    }

    public boolean isCurrency(int column) throws SQLException {
        try {
            return metaData.isCurrency(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public int isNullable(int column) throws SQLException {
        try {
            return metaData.isNullable(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public boolean isSigned(int column) throws SQLException {
        try {
            return metaData.isSigned(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        try {
            return metaData.getColumnDisplaySize(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public String getColumnLabel(int column) throws SQLException {
        try {
            return metaData.getColumnLabel(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public String getColumnName(int column) throws SQLException {
        try {
            return metaData.getColumnName(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    /**
     * Schema, table and catalog names never consult the wrapped metadata, so these methods never
     * throw, even for a column number beyond getColumnCount.
     */
    public String getSchemaName(int column) {
        return "";
    }

    public int getPrecision(int column) throws SQLException {
        try {
            return metaData.getPrecision(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public int getScale(int column) throws SQLException {
        try {
            return metaData.getScale(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public String getTableName(int column) {
        return "";
    }

    public String getCatalogName(int column) {
        return "";
    }

    public int getColumnType(int column) throws SQLException {
        try {
            return metaData.getColumnType(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        try {
            return metaData.getColumnTypeName(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    /**
     * isReadOnly, isWritable and isDefinitelyWritable agree for every column, so a caller may test
     * any one of them.
     */
    public boolean isReadOnly(int column) {
        return true;
    }

    public boolean isWritable(int column) {
        return false;
    }

    public boolean isDefinitelyWritable(int column) {
        return false;
    }

    public String getColumnClassName(int column) throws SQLException {
        try {
            return metaData.getColumnClassName(column);
        } catch (DSException e) {
            throw sql(e);
        }
    }

    /**
     * Only this adapter itself can be unwrapped: asking for ResultSetMetaData or Object returns
     * this same instance, while asking for JRelationMetaData throws, because the wrapped object is
     * never handed out and isWrapperFor reports false for it too.
     */
    public <T> T unwrap(Class<T> type) throws SQLException {
        if (type.isInstance(this)) {
            return type.cast(this);
        }
        throw new SQLException("not a wrapper of " + type.getName());
    }

    public boolean isWrapperFor(Class<?> type) {
        return type.isInstance(this);
    }
}
