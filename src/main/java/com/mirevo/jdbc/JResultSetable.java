/*
 * Contract for a row source: init hands it its column descriptors, then nextRecord is called again
 * and again, each call filling a caller-supplied DbValue array with one slot per column, until it
 * returns false.
 */
package com.mirevo.jdbc;

import java.sql.SQLException;

import jet.connect.DbValue;

/**
 * The rows of a query of a data source driver of this package, read one after the other into an
 * array of values, one a column.
 */
public interface JResultSetable {
    void init(ColumnDesc[] columnDescs) throws SQLException;

    ColumnDesc[] getColDescs() throws SQLException;

    JMetaData getMetaData() throws SQLException;

    /** Reads the next row into the array; false when there is none. */
    boolean nextRecord(DbValue[] record) throws SQLException;

    void getRecord(DbValue[] record, int recordIndex) throws SQLException;

    /** The number of rows read so far. */
    int size() throws SQLException;
}
