/*
 * Answers JDBC ResultSetMetaData questions from an array of column descriptors, sending every
 * per-column query through one range check that maps the 1-based JDBC number onto the 0-based
 * array. Case sensitivity, signedness, type name and display size are derived from the column's
 * SQL type through Types. The remaining answers are fixed: no auto increment, nullable, read only,
 * searchable, and empty schema and catalog names.
 */
package com.mirevo.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.mirevo.api.datatypes.Types;

/**
 * The JDBC metadata of the columns of a JResultSetable, taken from their ColumnDesc. Columns are
 * counted from 1.
 */
public class JMetaData implements ResultSetMetaData {
    private final ColumnDesc[] descs;

    public JMetaData(ColumnDesc[] descs) {
        this.descs = descs;
    }

    /**
     * Column 1 is descs[0]; 0 or any number above the count throws SQLException rather than an
     * array index error, so every getter below reports a bad number the JDBC way.
     */
    private ColumnDesc col(int column) throws SQLException {
        if (column < 1 || column > descs.length) {
            throw new SQLException("Invalid column index: " + column);
        }
        return descs[column - 1];
    }

    public int getColumnCount() {
        return descs.length;
    }

    public boolean isAutoIncrement(int column) {
        return false;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        return Types.isStringType(col(column).getSqlType());
    }

    public boolean isSearchable(int column) {
        return true;
    }

    public boolean isCurrency(int column) {
        return false;
    }

    public int isNullable(int column) {
        return columnNullable;
    }

    public boolean isSigned(int column) throws SQLException {
        return Types.isNumeric(col(column).getSqlType());
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        // A column with no recorded precision (0 or less) falls back to the largest precision its
        // SQL type allows; a precision of 12 gives 12.
        int p = col(column).getPrecision();
        return p > 0 ? p : Types.getMaxPrecision(col(column).getSqlType());
    }

    public String getColumnLabel(int column) throws SQLException {
        return col(column).getColName();
    }

    public String getColumnName(int column) throws SQLException {
        return col(column).getColName();
    }

    public String getSchemaName(int column) {
        return "";
    }

    public int getPrecision(int column) throws SQLException {
        return col(column).getPrecision();
    }

    public int getScale(int column) throws SQLException {
        return col(column).getScale();
    }

    public String getTableName(int column) throws SQLException {
        return col(column).getTableName();
    }

    public String getCatalogName(int column) {
        return "";
    }

    public int getColumnType(int column) throws SQLException {
        return col(column).getSqlType();
    }

    public String getColumnTypeName(int column) throws SQLException {
        return Types.sqlTypeToString(col(column).getSqlType());
    }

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
        // Called only for its range check, so a bad column number still throws even though the
        // answer never depends on the column.
        col(column);
        return Object.class.getName();
    }

    /**
     * Only this object itself can be unwrapped; there is no inner object to hand out.
     */
    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this)) {
            return this;
        }
        throw new SQLException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class iface) {
        return iface.isInstance(this);
    }
}
