/*
 * Inclusive BETWEEN test that checks lower <= test <= upper on three variable nodes. One
 * constructor stores the operands unchecked, and the other requires each to be a reference or a
 * constant. interpret first settles the null cases, then compares with the getter that matches the
 * test operand's java.sql.Types code. A null lower bound means there is no lower limit.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IRef;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import java.math.BigDecimal;
import java.sql.Types;

import jet.dataengine.api.expression.ConditionException;

public final class BetweenImpl extends ATernaryConditionExpression {

    /**
     * Stores the three operands with no type check; interpret later casts each one to IVarNode.
     */
    public BetweenImpl(IVar test, IVar lower, IVar upper) {
        super(test, lower, upper);
    }


    /**
     * Checks test, lower and upper in that order, so the first bad operand decides the error code:
     * 5831, 5832 or 5833. A reference or exactly CONSTANT passes, and a null argument fails with
     * NullPointerException on FilterType. The assignments after each check store the same objects
     * that super already set.
     */
    public BetweenImpl(IRef test, IVar lower, IVar upper) throws FilterException {
        super(test, lower, upper);
        int testValue = test.FilterType();
        if (!ExpTypes.isReferenceEXP(testValue) && testValue != ExpTypes.CONSTANT)
            throw new FilterException(5831, new String[]{" Misinput filter expression! "});
        this.testValue = test;

        int lowerBound = lower.FilterType();
        if (!ExpTypes.isReferenceEXP(lowerBound) && lowerBound != ExpTypes.CONSTANT)
            throw new FilterException(5832, new String[]{" Misinput filter expression! "});
        this.lowerBound = lower;

        int upperBound = upper.FilterType();
        if (!ExpTypes.isReferenceEXP(upperBound) && upperBound != ExpTypes.CONSTANT)
            throw new FilterException(5833, new String[]{" Misinput filter expression! "});
        this.upperBound = upper;
    }

    public int FilterType() {
        return ExpTypes.BETWEEN;
    }

    public String toExpString() throws ConditionException {
        StringBuffer sb = new StringBuffer();
        // Renders as test BETWEEN (lower, upper), calling toExpString on each operand.
        return sb.append(this.testValue.toExpString()).append(" BETWEEN (").append(this.lowerBound.toExpString()).append(", ").append(this.upperBound.toExpString()).append(")").toString();
    }

    public boolean interpret() throws FilterException {
        IVarNode testValue = (IVarNode) this.testValue;
        IVarNode lowerBound = (IVarNode) this.lowerBound;
        IVarNode upperBound = (IVarNode) this.upperBound;
        // Null handling runs before any typed read. A null test with a null lower gives true
        // whatever upper holds, and a null test with a set lower gives false.
        if (testValue.isNull() && lowerBound.isNull()) {
            return true;
        }
        if (testValue.isNull() && !lowerBound.isNull()) {
            return false;
        }
        // Example: test 5, lower 1, upper null returns false here, even though the lower limit is
        // met.
        if (upperBound.isNull()) {
            return false;
        }
        // The data type comes only from the test operand. The bounds are read with the same typed
        // getter.
        switch (testValue.getDataType()) {
            case Types.BIGINT:
                // Bounds are inclusive: test 10 with a null lower and upper 10 gives 10 >= 10,
                // which is true.
                if (lowerBound.isNull()) {
                    return upperBound.getLong() >= testValue.getLong();
                } else {
                    return upperBound.getLong() >= testValue.getLong() && testValue.getLong() >= lowerBound.getLong();
                }
            case Types.DOUBLE:
                if (lowerBound.isNull())
                    return upperBound.getDouble() >= testValue.getDouble();
                return upperBound.getDouble() >= testValue.getDouble() && testValue.getDouble() >= lowerBound.getDouble();
            // DECIMAL compares by the sign of the difference, so scale does not matter: upper 2.50
            // minus test 2.5 gives 0.00, whose double value 0.0 passes >= 0.
            case Types.DECIMAL:
                BigDecimal testB = testValue.getBigDecimal();
                BigDecimal lowB = lowerBound.isNull() ? null : lowerBound.getBigDecimal();
                BigDecimal upB = upperBound.getBigDecimal();
                if (lowerBound.isNull()) {
                    return upB.subtract(testB).doubleValue() >= 0;
                }
                return upB.subtract(testB).doubleValue() >= 0 && testB.subtract(lowB).doubleValue() >= 0;
            // Strings compare with String.compareTo character by character, so test "10" lies
            // between "1" and "9": "9" sorts after "10", and "10" sorts after "1".
            case Types.VARCHAR:
            if (lowerBound.isNull())
                    return upperBound.getString().compareTo(testValue.getString()) >= 0;
                return upperBound.getString().compareTo(testValue.getString()) >= 0 && testValue.getString().compareTo(lowerBound.getString()) >= 0;
            // Date, time and timestamp values use their own compareTo, with the same inclusive
            // upper-then-lower checks.
            case Types.DATE:
                if (lowerBound.isNull())
                    return upperBound.getDate().compareTo(testValue.getDate()) >= 0;
                return upperBound.getDate().compareTo(testValue.getDate()) >= 0 && testValue.getDate().compareTo(lowerBound.getDate()) >= 0;
            case Types.TIME:
                if (lowerBound.isNull())
                    return upperBound.getTime().compareTo(testValue.getTime()) >= 0;
                return upperBound.getTime().compareTo(testValue.getTime()) >= 0 && testValue.getTime().compareTo(lowerBound.getTime()) >= 0;
            case Types.TIMESTAMP:
                if (lowerBound.isNull())
                    return upperBound.getTimestamp().compareTo(testValue.getTimestamp()) >= 0;
                return upperBound.getTimestamp().compareTo(testValue.getTimestamp()) >= 0 && testValue.getTimestamp().compareTo(lowerBound.getTimestamp()) >= 0;
            // Any other type code, such as Types.INTEGER, ends in FilterException 5834.
            default:
                throw new FilterException(5834, new String[]{"Unsupport data type in filter expression!"});
        }
    }
}
