/*
 * Implements IVar with no behaviour: every put method and clear ignore their input, each getter
 * returns null, false or 0, and isNull and contentNull return false. size and getDataType return
 * 0. FilterType also returns 0, which carries no category bit, so ExpTypes.isVariable and
 * isBooleanEXP are both false for it. The operand checks in ABinaryLogicExpression and
 * ASingleLogicExpression therefore reject an AVar with a FilterException.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;

import java.math.BigDecimal;
import java.math.BigInteger;

import jet.dataengine.api.expression.ConditionException;

public class AVar implements IVar {
    public void clear() {
        ;
    }

    public boolean contentNull() {
        return false;
    }

    public BigDecimal getBigDecimal(int type) {
        return null;
    }

    public boolean getBoolean(int type) {
        return false;
    }

    public int getDataType() {
        return 0;
    }

    public Date getDate(int type) {
        return null;
    }

    public double getDouble(int type) {
        return 0;
    }

    public String getString(int type) {
        return null;
    }

    public Time getTime(int type) {
        return null;
    }

    public Timestamp getTimestamp(int type) {
        return null;
    }

    /**
     * Reports non-null even though every getter returns null or a zero value.
     */
    public boolean isNull() {
        return false;
    }

    public void putNull() {
    }

    public void putValue(BigDecimal bigDecimalValue) {
    }

    public void putValue(BigInteger bigIntegerValue) {
    }

    public void putValue(boolean booleanValue) {
    }

    public void putValue(byte byteValue) {
    }

    public void putValue(Date dateValue) {
    }

    public void putValue(double doubleValue) {
    }

    public void putValue(float floatValue) {
    }

    public void putValue(int intValue) {
    }

    public void putValue(long longValue) {
    }

    public void putValue(short shortValue) {
    }

    public void putValue(String stringValue) {
    }

    public void putValue(Time timeValue) {
    }

    public void putValue(Timestamp timestampValue) {
    }

    public int size() {
        return 0;
    }

    public void setDataType(int type) {
        ;
    }

    public int FilterType() {
        return 0;
    }

    /**
     * Returns null instead of text, and StringBuffer.append turns a null String into the word null
     * when a parent expression concatenates it.
     */
    public String toExpString() throws ConditionException {
        return null;
    }
}
