/*
 * Answers JDBC-style column questions from an array of attributes, where column n is attributes[n
 * - 1]. Every per-column method goes through getAttribute for the range check, then reads one
 * attribute property. Type names and class names come from java.sql.Types codes, while case
 * sensitivity, read-only and signedness are fixed by the code rather than taken from the
 * attributes.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import java.sql.Types;

import jet.dataengine.api.DSException;

/**
 * The columns of a relation, given as its attributes in column order. A column is named by its
 * attribute's alias.
 */
public class RelationMetaData implements JRelationMetaData {

    /**
     * Held as passed, not copied; findColumn skips null entries, but the other methods read them
     * directly.
     */
    private final JAttribute[] attributes;

    public RelationMetaData(JAttribute[] attributes) {
        this.attributes = attributes;
    }

    public JAttribute[] getAttributes() {
        return attributes;
    }

    public int getColumnCount() {
        return attributes.length;
    }

    public JAttribute getAttribute(int column) throws DSException {
        // Columns run from 1: with three attributes, column 1 is attributes[0], and column 0 or 4
        // throws.
        if (column < 1 || column > attributes.length) {
            throw new DSException("Column index out of range: " + column);
        }
        return attributes[column - 1];
    }

    /**
     * Alias names are matched first, then attribute names, both ignoring case.
     */
    public int findColumn(String name) {
        // The alias pass covers every column before any name is tried, so an alias beats another
        // column's name: with column 1 aliased "key" and column 2 named "key", "KEY" finds column
        // 1.
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] != null && name.equalsIgnoreCase(attributes[i].getAliasName())) {
                return i + 1;
            }
        }
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] != null && name.equalsIgnoreCase(attributes[i].getName())) {
                return i + 1;
            }
        }
        // 0 means that no column has the name; ResultSetAdapterRelationData turns it into an
        // SQLException.
        return 0;
    }

    public String getColumnName(int column) throws DSException {
        JAttribute attribute = getAttribute(column);
        return (attribute.getAliasName() != null) ? attribute.getAliasName() : attribute.getName();
    }

    public String getColumnLabel(int column) throws DSException {
        return getColumnName(column);
    }

    public int getColumnType(int column) throws DSException {
        return getAttribute(column).getDataType();
    }

    public String getColumnTypeName(int column) throws DSException {
        int type = getColumnType(column);
        // Scans the public constants of java.sql.Types for one equal to the code and returns its
        // field name, so Types.VARCHAR gives "VARCHAR"; the first match wins, and a code that no
        // constant holds comes back as its digits.
        for (java.lang.reflect.Field f : Types.class.getFields()) {
            try {
                if (f.getInt(null) == type) {
                    return f.getName();
                }
            } catch (IllegalAccessException e) {
                break;
            }
        }
        return String.valueOf(type);
    }

    public String getColumnClassName(int column) throws DSException {
        // TINYINT and SMALLINT map to Integer, REAL to Float and FLOAT to Double; every code not
        // listed, CHAR and VARCHAR among them, maps to String.
        switch (getColumnType(column)) {
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.class.getName();
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return Integer.class.getName();
        case Types.BIGINT:
            return Long.class.getName();
        case Types.REAL:
            return Float.class.getName();
        case Types.FLOAT:
        case Types.DOUBLE:
            return Double.class.getName();
        case Types.NUMERIC:
        case Types.DECIMAL:
            return java.math.BigDecimal.class.getName();
        case Types.DATE:
            return java.sql.Date.class.getName();
        case Types.TIME:
            return java.sql.Time.class.getName();
        case Types.TIMESTAMP:
            return java.sql.Timestamp.class.getName();
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return byte[].class.getName();
        default:
            return String.class.getName();
        }
    }

    public int getColumnDisplaySize(int column) throws DSException {
        return getAttribute(column).getLength();
    }

    public int getPrecision(int column) throws DSException {
        return getAttribute(column).getPrecision();
    }

    public int getScale(int column) throws DSException {
        return getAttribute(column).getScale();
    }

    public int isNullable(int column) throws DSException {
        return getAttribute(column).isNullable();
    }

    public boolean isCaseSensitive(int column) throws DSException {
        // Always true, whatever the attribute's own isCaseSensitive answers.
        return true;
    }

    public boolean isCurrency(int column) throws DSException {
        return getAttribute(column).isCurrency();
    }

    public boolean isSigned(int column) throws DSException {
        // Only numeric codes are signed; BIT, BOOLEAN and every non-numeric code give false.
        switch (getColumnType(column)) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }

    public boolean isReadOnly() {
        return true;
    }
}
