package com.mirevo.jdbc.obj;

import java.sql.Connection;
import java.util.Vector;

/**
 * A JDBC connection to an object data source, one whose tables are collections of Java objects.
 * Its tables may take parameters.
 */
public interface ObjectConnection extends Connection {
    /** The parameters of the table, as com.mirevo.jdbc.model.ParameterDesc; null when none. */
    Vector getTableParameters(String tableName);
}
