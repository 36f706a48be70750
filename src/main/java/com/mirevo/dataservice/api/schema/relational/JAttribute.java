/*
 * Describes one column: its name and query alias, SQL type code, precision, scale and length,
 * nullability, and the source and target encodings for its text.
 */
package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.dataservice.api.schema.JSchemaObject;

/**
 * A column of a relation: its name, the alias it is known by in a query, its SQL description and
 * the encodings its text is converted between. isNullable answers as
 * java.sql.ResultSetMetaData does (0 no nulls, 1 nullable, 2 unknown).
 */
public interface JAttribute extends JSchemaObject {

    String getAliasName();

    /**
     * Alias and attribute name are separate values, so setAliasName changes only the name the
     * column is known by in a query.
     */
    void setAliasName(String aliasName);

    String getAttributeName();

    int getDataType();

    int getPrecision();

    int getScale();

    int getLength();

    /**
     * Returns a code rather than a boolean, so compare the result with 0, 1 or 2.
     */
    int isNullable();

    boolean isCurrency();

    /** Whether text values of the attribute are compared with case. */
    boolean isCaseSensitive();

    int getFromEncoding();

    int getToEncoding();
}
