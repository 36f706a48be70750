/*
 * A JDBC-backed field carrying its SQL type code. When useExpression is true, an SQL expression is
 * selected in place of the plain column.
 */
package com.mirevo.dataservice.api.schema.relational.datasource.relational;

import com.mirevo.dataservice.api.schema.relational.datasource.JDSDataField;

/**
 * A column of a JDBC source, or an SQL expression selected in its place.
 */
public interface JRdbDataField extends JDSDataField {

    int getSqlDataType();

    String getExpression();

    boolean useExpression();
}
