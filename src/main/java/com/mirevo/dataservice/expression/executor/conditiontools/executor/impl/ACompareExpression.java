/*
 * Base of the two-operand conditions. The constructor accepts only variable operands, interpret
 * turns a NULL on either side into false, and compare picks the comparison by the operands' data
 * types. Each subclass supplies only its operator text and accept, which maps the sign of compare
 * to true or false.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IConditionExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import java.math.BigDecimal;
import java.sql.Types;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IFilterExpression;

/**
 * A comparison of two variable operands. A NULL on either side makes it false. Numbers of any
 * numeric type compare by value; strings, dates, times, timestamps and booleans compare with
 * their own kind. Error 5834 means the two values cannot be compared.
 */
public abstract class ACompareExpression implements IConditionExpression {
    /**
     * Set once by the constructor after the variable checks; interpret casts them to IVarNode.
     */
    protected IFilterExpression leftValue;
    protected IFilterExpression rightValue;

    /**
     * Error 5835 means the left operand is no variable, 5836 the right one.
     */
    protected ACompareExpression(IFilterExpression left, IFilterExpression right) throws FilterException {
        // A null operand fails here with the same key as a non-variable one.
        if (left == null || !ExpTypes.isVariable(left.FilterType())) {
            throw new FilterException(5835, new String[]{" Misinput filter expression! "});
        }
        if (right == null || !ExpTypes.isVariable(right.FilterType())) {
            throw new FilterException(5836, new String[]{" Misinput filter expression! "});
        }
        this.leftValue = left;
        this.rightValue = right;
    }

    public IFilterExpression getLeftValue() {
        return leftValue;
    }

    public IFilterExpression getRightValue() {
        return rightValue;
    }

    /** The operator as written between the operands. */
    protected abstract String operator();

    public String toExpString() throws ConditionException {
        // For example, operands that print as a and 5 under EqualsImpl give (a = 5).
        return "(" + leftValue.toExpString() + " " + operator() + " " + rightValue.toExpString() + ")";
    }

    protected static boolean isNumeric(int type) {
        switch (type) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }

    protected static boolean isText(int type) {
        // Only these three count as text; two values of any other string type fall through to
        // 5834.
        return type == Types.VARCHAR || type == Types.CHAR || type == Types.LONGVARCHAR;
    }

    /**
     * Compares two non-null values: negative, zero or positive as left is below, equal to or
     * above right.
     */
    protected static int compare(IVarNode left, IVarNode right) throws FilterException {
        int lt = left.getDataType();
        int rt = right.getDataType();
        if (isNumeric(lt) && isNumeric(rt)) {
            // Two BIGINTs compare as longs and skip the decimal conversion.
            if (lt == Types.BIGINT && rt == Types.BIGINT) {
                return Long.compare(left.getLong(), right.getLong());
            }
            // Any other numeric pair compares as decimals: INTEGER 3 against DOUBLE 2.5 gives a
            // positive result, and compareTo ignores scale, so 2 and 2.00 are equal.
            return decimal(left).compareTo(decimal(right));
        }
        if (isText(lt) && isText(rt)) {
            // Text compares case-sensitively by character code, so "B" is below "a".
            return left.getString().compareTo(right.getString());
        }
        // Dates, times, timestamps and booleans compare only with the same type; for example, a
        // DATE against a TIMESTAMP reaches 5834.
        if (lt == rt) {
            switch (lt) {
            case Types.DATE:
                return left.getDate().compareTo(right.getDate());
            case Types.TIME:
                return left.getTime().compareTo(right.getTime());
            case Types.TIMESTAMP:
                return left.getTimestamp().compareTo(right.getTimestamp());
            case Types.BIT:
            case Types.BOOLEAN:
                // false is below true.
                return Boolean.compare(left.getBoolean(), right.getBoolean());
            default:
                break;
            }
        }
        throw new FilterException(5834, new String[]{"Unsupport data type in filter expression!"});
    }

    private static BigDecimal decimal(IVarNode node) {
        // A BIGINT is read with getLong, as when two BIGINTs compare above; any other numeric type
        // is read with getBigDecimal.
        return (node.getDataType() == Types.BIGINT) ? BigDecimal.valueOf(node.getLong()) : node.getBigDecimal();
    }

    /**
     * False when either operand is NULL; otherwise the result of the comparison.
     */
    public boolean interpret() throws FilterException {
        IVarNode left = (IVarNode) leftValue;
        IVarNode right = (IVarNode) rightValue;
        // So a NULL row passes no comparison, neither a = 5 nor a < 5.
        if (left.isNull() || right.isNull()) {
            return false;
        }
        // compare may throw 5834 for kinds that do not match; NULLs never reach it.
        return accept(compare(left, right));
    }

    /** Whether the comparison result satisfies this condition. */
    protected abstract boolean accept(int comparison);
}
