/*
 * Describes either a table or one of its columns, with the parent link telling which: a table has
 * no parent, and its name serves as the table name of each of its columns. A column carries the
 * SQL type, precision and scale that createDbColDesc passes on to build the record slot for its
 * values. It also carries a discard flag and three position indexes, which start at -1 and change
 * only through their setters, called by whoever reads the columns.
 */
package com.mirevo.jdbc;

import java.sql.DatabaseMetaData;

import com.mirevo.jdbc.model.AbstractAccessingPath;

import jet.connect.DbColDesc;

/**
 * A column of an object data source, or a table (the parent of its columns). A table's accessing
 * path leads from a class's static members to the collection of its rows; a column's path leads
 * from a row object to the column's value. A discarded column is read only to join tables and
 * is not filled in the rows. The indexes are set by the result set that reads the columns.
 */
public class ColumnDesc {
    private final ColumnDesc parent;
    private final String name;
    private final AbstractAccessingPath path;
    private int sqlType;
    private int precision;
    private int scale;
    private boolean discard;
    /**
     * -1 means not yet placed; this and the two indexes below keep -1 until their setters are
     * called.
     */
    private int tmpColumnIndex = -1;
    private int columnIndex = -1;
    private int tableIndex = -1;

    /** A table. */
    public ColumnDesc(String tableName, AbstractAccessingPath path) {
        // A table gets Types.OTHER and zero precision and scale, since only its name and path
        // matter; with no parent, getTableName returns its own name.
        this(null, tableName, path, java.sql.Types.OTHER, 0, 0);
    }

    /** A column of the table. */
    public ColumnDesc(ColumnDesc table, String colName, AbstractAccessingPath path, int sqlType,
            int precision, int scale) {
        this.parent = table;
        this.name = colName;
        this.path = path;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
    }

    /** The table of a column; null for a table. */
    public ColumnDesc getParent() {
        return parent;
    }

    public String getColName() {
        return name;
    }

    /** The name of the column's table (a table's own name). */
    public String getTableName() {
        // For a column of a table named "emp" this gives "emp"; for the table itself parent is
        // null, so its own name comes back.
        return parent == null ? name : parent.getColName();
    }

    /** The path from a row object to the value. */
    public AbstractAccessingPath getAccessingPath() {
        return path;
    }

    /** The path from a class's static members to the table's rows. */
    public AbstractAccessingPath getDirectAccessingPath() {
        // Both path getters return the same field; which meaning applies depends on whether this
        // descriptor is a table or a column.
        return path;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    /** The column's position in the result's rows. */
    public int getTmpColumnIndex() {
        return tmpColumnIndex;
    }

    public void setTmpColumnIndex(int index) {
        this.tmpColumnIndex = index;
    }

    /** The column's position among its table's columns. */
    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int index) {
        this.columnIndex = index;
    }

    public int getTableIndex() {
        return tableIndex;
    }

    public void setTableIndex(int index) {
        this.tableIndex = index;
    }

    /** The descriptor of the column's values in a record. */
    public DbColDesc createDbColDesc() {
        // Every column is declared nullable, whatever values its rows hold.
        return new DbColDesc(name, sqlType, precision, scale, DatabaseMetaData.columnNullable);
    }
}
