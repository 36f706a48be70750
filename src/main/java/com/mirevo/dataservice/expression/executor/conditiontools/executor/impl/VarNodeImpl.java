/*
 * Holds one typed constant for condition evaluation: a putValue overload stores the value, records
 * its Types code in dataType and clears isNull, and the getters cast values back according to that
 * code. Byte, short and int inputs widen to a long under BIGINT, float widens to double, and char
 * becomes a one-character String under VARCHAR. The numeric getters convert among DECIMAL, DOUBLE
 * and BIGINT and throw for any other code. The other getters cast directly, so calling one that
 * does not match the stored value fails with ClassCastException. toExpString renders the value in
 * brackets for display.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import java.math.BigDecimal;
import java.math.BigInteger;

import jet.dataengine.api.expression.ConditionException;

public class VarNodeImpl extends AVar implements IVarNode
{
    /**
     * -1 marks that no type is set; clear restores it.
     */
    protected int dataType = -1;

    /**
     * Starts true, so a fresh node reads as null until a putValue call; putNull only sets this
     * flag and keeps dataType and values as they were.
     */
    protected boolean isNull = true;

    protected Object values = new Object();

    public void clear()
    {
        // After this, casting getters such as getString return null, and the numeric getters throw
        // because dataType no longer matches a numeric code.
        values = null;
        dataType = -1;
    }

    /**
     * Reports CONSTANT whatever value or type is stored.
     */
    public int FilterType()
    {
        return ExpTypes.CONSTANT;
    }

    /**
     * DECIMAL returns the stored object itself, while DOUBLE and BIGINT go through getDouble and
     * the BigDecimal(double) constructor. That constructor keeps the exact binary value, so 0.1
     * becomes 0.1000000000000000055511... Any other type, including -1 after clear, throws a
     * RuntimeException with no message.
     */
    public BigDecimal getBigDecimal()
    {
        if(dataType == Types.DECIMAL)
            return (BigDecimal)values;
        if(dataType == Types.DOUBLE)
            return new BigDecimal(getDouble());
        if(dataType == Types.BIGINT)
            return new BigDecimal(getDouble());
        else
            throw new RuntimeException();
    }

    public BigInteger getBigInteger()
    {
        return (BigInteger)values;
    }

    public boolean getBoolean()
    {
        return ((Boolean)values).booleanValue();
    }

    public int getDataType()
    {
        return dataType;
    }

    public Date getDate()
    {
        return (Date)values;
    }

    public double getDouble()
    {
        if(dataType == Types.DOUBLE)
            return ((Double)values).doubleValue();
        if(dataType == Types.DECIMAL)
            return ((BigDecimal)values).doubleValue();
        if(dataType == Types.BIGINT)
            return ((Long)values).doubleValue();
        else
            throw new RuntimeException();
    }

    /**
     * DOUBLE and DECIMAL values drop their fraction toward zero, so 2.9 gives 2 and -2.9 gives -2;
     * non-numeric types throw.
     */
    public long getLong()
    {
        if(dataType == Types.BIGINT)
            return ((Long)values).longValue();
        if(dataType == Types.DOUBLE)
            return ((Double)values).longValue();
        if(dataType == Types.DECIMAL)
            return ((BigDecimal)values).longValue();
        else
            throw new RuntimeException();
    }

    public String getString()
    {
        return (String)values;
    }

    /**
     * Returns the same String as getString, since putValue(char) stores a String of length one.
     */
    public String getChar()
    {
        return (String)values;
    }

    public Time getTime()
    {
        return (Time)values;
    }

    public Timestamp getTimestamp()
    {
        return (Timestamp)values;
    }

    public boolean isNull()
    {
        return isNull;
    }

    public void putNull()
    {
        isNull = true;
    }

    public void putValue(BigDecimal values)
    {
        isNull = false;
        dataType = Types.DECIMAL;
        this.values = values;
    }

    public void putValue(boolean values)
    {
        isNull = false;
        dataType = Types.BIT;
        this.values = Boolean.valueOf(values);
    }

    /**
     * Widens to long, so the node reports BIGINT rather than a separate byte type; short and int
     * do the same.
     */
    public void putValue(byte value)
    {
        putValue((long)value);
    }

    public void putValue(Date values)
    {
        isNull = false;
        dataType = Types.DATE;
        this.values = values;
    }

    public void putValue(double values)
    {
        isNull = false;
        dataType = Types.DOUBLE;
        this.values = new Double(values);
    }

    /**
     * Widens to double and reports DOUBLE; for example, 0.1f is stored as 0.10000000149011612.
     */
    public void putValue(float value)
    {
        putValue((double)value);
    }

    public void putValue(int value)
    {
        putValue((long)value);
    }

    public void putValue(long values)
    {
        isNull = false;
        this.values = new Long(values);
        dataType = Types.BIGINT;
    }

    public void putValue(short value)
    {
        putValue((long)value);
    }

    public void putValue(String values)
    {
        isNull = false;
        dataType = Types.VARCHAR;
        this.values = values;
    }

    public void putValue(char values)
    {
        isNull = false;
        dataType = Types.VARCHAR;
        this.values = String.valueOf(values);
    }

    public void putValue(Time values)
    {
        isNull = false;
        dataType = Types.TIME;
        this.values = values;
    }

    public void putValue(Timestamp values)
    {
        isNull = false;
        dataType = Types.TIMESTAMP;
        this.values = values;
    }

    /**
     * A null node gives [nullValue] whatever its type, and a type outside the switch, such as -1,
     * gives an empty string. Otherwise each case appends the value and a separator, which the
     * trailing delete trims: a DOUBLE of 2.5 builds "[2.5, " and ends as [2.5].
     */
    public String toExpString()
            throws ConditionException
    {
        if(isNull)
            return "[nullValue]";

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        switch(dataType)
        {
            case Types.DECIMAL:
            {
                buffer.append(getBigDecimal().toString());
                buffer.append(", ");
                buffer.append(" ");
                break;
            }

            case Types.DOUBLE:
            {
                buffer.append(getDouble());
                buffer.append(", ");
                break;
            }

            case Types.BIT:
            {
                buffer.append(getBoolean());
                buffer.append(", ");
                break;
            }

            case Types.VARCHAR:
            {
                buffer.append(getString());
                buffer.append(", ");
                break;
            }

            case Types.DATE:
            {
                buffer.append(getDate().toString());
                buffer.append(", ");
                buffer.append(" ");
                break;
            }

            case Types.TIME:
            {
                buffer.append(getTime().toString());
                buffer.append(", ");
                buffer.append(" ");
                break;
            }

            case Types.TIMESTAMP:
            {
                buffer.append(getTimestamp().toString());
                buffer.append(", ");
                buffer.append(" ");
                break;
            }

            default:
            {
                return "";
            }
        }
        StringBuffer returnbuffer;
        // Removes the last two characters that the chosen case appended, before the closing
        // bracket is added.
        returnbuffer =	buffer.delete(buffer.length() - 2, buffer.length());
        returnbuffer.append("]");
        return returnbuffer.toString();
    }

    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }
}
