/*
 * Typed value holder for one filter operand. The putValue overloads store a value, putNull and
 * isNull mark absence, and getDataType reports the type code that tells callers which getter to
 * read. AndImpl and BetweenImpl compare that code with java.sql.Types constants such as BIT,
 * BIGINT and VARCHAR. The getters take no type argument, so the stored data type alone drives the
 * reading.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;

import java.math.BigDecimal;
import java.math.BigInteger;

public interface IVarNode extends IVar {
    void clear();

    boolean contentNull();

    BigDecimal getBigDecimal();

    boolean getBoolean();

    int getDataType();

    Date getDate();

    double getDouble();

    long getLong();

    String getString();

    Time getTime();

    Timestamp getTimestamp();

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

    void setDataType(int dataType);
}
