/*
 * Evaluates one column condition against a JRecord. Operator names are parsed into codes, the
 * codes index NAMES and SWAPPED, and compare reads the column's value and tests it against the
 * stored value. For IN, the stored value is an array whose elements are matched by text.
 */
package jet.util;

import java.lang.reflect.Array;

import jet.connect.DbArray;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * A condition on a column of a record: the column's value compared with a value by an operator
 * (0 =, 1 <>, 2 <, 3 >, 4 <=, 5 >=, 6 in: the column's value is one of the value's elements).
 */
public class DbValueComparer {
    public static final int EQUALS = 0;
    public static final int NOT_EQUALS = 1;
    public static final int LESS = 2;
    public static final int MORE = 3;
    public static final int LESS_EQUALS = 4;
    public static final int MORE_EQUALS = 5;
    public static final int IN = 6;

    private static final String[] NAMES = {"=", "<>", "<", ">", "<=", ">=", "in"};
    /** The operator with its sides swapped. */
    private static final int[] SWAPPED = {EQUALS, NOT_EQUALS, MORE, LESS, MORE_EQUALS, LESS_EQUALS, IN};

    public String columnName;
    public int operator;
    public DbValue value;

    /** The operator of the name as written "column op value"; -1 for an unknown name. */
    public static int getOperatorForNameLeft(String name) {
        if (name == null) {
            return -1;
        }
        String n = name.trim();
        // These aliases are checked before the table search because NAMES holds only "=" and "<>"
        // for these two operators.
        if (n.equals("==")) {
            return EQUALS;
        }
        if (n.equals("!=")) {
            return NOT_EQUALS;
        }
        // The table index is the operator code, so "<=" gives 4, and matching ignores case, so
        // "IN" gives 6.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(n)) {
                return i;
            }
        }
        return -1;
    }

    /** The operator of the name as written "value op column" (the sides of a link). */
    public static int getOperatorForName(String name) {
        int op = getOperatorForNameLeft(name);
        // A name written "value < column" means the column is greater, so "<" gives 2, which
        // SWAPPED turns into 3. An unknown name's -1 is passed through unchanged.
        return op < 0 ? op : SWAPPED[op];
    }

    public String getColumnName() {
        return columnName;
    }

    public DbValue getValue() {
        return value;
    }

    public String getOperString() {
        // A code outside 0 to 6 is printed as its number.
        return operator >= 0 && operator < NAMES.length ? NAMES[operator] : String.valueOf(operator);
    }

    public String getValueString() {
        return value == null ? null : value.toString();
    }

    /** Whether the record's value of the column meets the condition. */
    public boolean compare(JRecord record) {
        // A missing column value or a missing comparison value fails every operator, including
        // "<>".
        DbValue v = (DbValue) record.getValue(columnName);
        if (v == null || value == null) {
            return false;
        }
        if (operator == IN) {
            // IN with a value that is not an array, or an array holding nothing, falls back to
            // plain equality.
            if (!(value instanceof DbArray) || ((DbArray) value).getValue() == null) {
                return v.compareTo(value) == 0;
            }
            Object elements = ((DbArray) value).getValue();
            // Elements are matched by text, so a column value 5 matches an element "5" as well as
            // 5.
            String text = v.toString();
            for (int i = 0, n = Array.getLength(elements); i < n; i++) {
                if (text.equals(String.valueOf(Array.get(elements, i)))) {
                    return true;
                }
            }
            return false;
        }
        // Any code outside 0 to 5 fails through the default branch.
        int c = v.compareTo(value);
        switch (operator) {
        case EQUALS:
            return c == 0;
        case NOT_EQUALS:
            return c != 0;
        case LESS:
            return c < 0;
        case MORE:
            return c > 0;
        case LESS_EQUALS:
            return c <= 0;
        case MORE_EQUALS:
            return c >= 0;
        default:
            return false;
        }
    }

    public String toString() {
        return columnName + " " + getOperString() + " " + getValueString();
    }
}
