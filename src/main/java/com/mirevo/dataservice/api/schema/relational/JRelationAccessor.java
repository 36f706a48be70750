/*
 * A cursor over a relation's rows, read like java.sql.ResultSet. next moves to a row, and the
 * typed getters read a column of that row by its index.
 */
package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;

import java.math.BigDecimal;

import jet.dataengine.api.DSException;

/**
 * Reads the columns of the current row of a relation, by column index, as a result set does.
 */
public interface JRelationAccessor extends JRelation {

    /**
     * Returns false when no row is left, so read columns only after it has returned true.
     */
    boolean next() throws DSException;

    boolean isNull(int column) throws DSException;

    /**
     * As in JDBC, this tells whether the last value read was SQL NULL, so call it after a getter.
     * isNull asks about a column directly instead.
     */
    boolean wasNull() throws DSException;

    Object getObject(int column) throws DSException;

    String getString(int column) throws DSException;

    boolean getBoolean(int column) throws DSException;

    /**
     * A primitive getter cannot return null, so pair it with wasNull to tell a null from 0.
     */
    long getLong(int column) throws DSException;

    float getFloat(int column) throws DSException;

    double getDouble(int column) throws DSException;

    BigDecimal getBigDecimal(int column) throws DSException;

    Date getDate(int column) throws DSException;

    Time getTime(int column) throws DSException;

    Timestamp getTimestamp(int column) throws DSException;
}
