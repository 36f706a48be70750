/*
 * Holds one value that the expression tree reads. The putValue overloads store a value by its Java
 * type, and putNull marks it NULL. getDataType tells which kind is held, and ACompareExpression
 * uses it to pick the comparison. In the shown comparisons, isNull is checked before any typed
 * getter is called.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;

import java.math.BigDecimal;
import java.math.BigInteger;

import jet.dataengine.api.expression.IFilterExpression;

/**
 * An operand of a filter: a value of a java.sql.Types data type, or SQL NULL. The typed getters
 * take the type to read the value as.
 */
public interface IVar extends IFilterExpression {
    void clear();

    boolean contentNull();

    BigDecimal getBigDecimal(int type);

    boolean getBoolean(int type);

    int getDataType();

    Date getDate(int type);

    double getDouble(int type);

    String getString(int type);

    Time getTime(int type);

    Timestamp getTimestamp(int type);

    boolean isNull();

    void putNull();

    void putValue(BigDecimal value);

    void putValue(BigInteger value);

    void putValue(boolean value);

    void putValue(byte value);

    void putValue(Date value);

    void putValue(double value);

    void putValue(float value);

    void putValue(int value);

    void putValue(long value);

    void putValue(short value);

    void putValue(String value);

    void putValue(Time value);

    void putValue(Timestamp value);

    int size();

    void setDataType(int type);
}
