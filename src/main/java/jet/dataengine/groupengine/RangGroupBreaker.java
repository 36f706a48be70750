/*
 * Picks a record's range group by testing each named group's operator and operands in order, with
 * the first match winning. Operand strings become DbValues of the tested value's column type
 * before comparing, and the like operators turn % and _ into a regular expression. setProperties
 * must come before indexOf, indexOfName or getName, which read the arrays directly.
 */
package jet.dataengine.groupengine;

import java.util.regex.Pattern;

import jet.connect.DbValue;

/**
 * The breaker of a level grouped in a specified order: each named group takes the records
 * whose value meets its condition (an operator with operands); the others go to the group
 * named by the last entry of the names, or nowhere when that is "".
 */
public class RangGroupBreaker extends NormalGroupBreaker {
    /**
     * An operator code is its index here, shared by meets, getOperatorByName and
     * getPresentationName.
     */
    private static final String[] OPERATORS = { "is equal to", "is not equal to", "is less than",
            "is less than or equal to", "is greater than", "is greater than or equal to", "is between",
            "is not between", "is one of", "is not one of", "is like", "is not like" };

    protected int[] operators;
    protected String[] names;
    protected String[][] operands;

    public RangGroupBreaker(GroupModel model) {
        super(model);
    }

    /**
     * @param operators the operator of each named group
     * @param names the group names, and last the name of the others' group ("" to drop them)
     * @param operands the operands of each named group
     */
    public void setProperties(int[] operators, String[] names, String[][] operands) {
        this.operators = operators;
        this.names = names;
        this.operands = operands;
    }

    /**
     * The index of the first named group whose condition the value meets; when none does, the
     * index of the others' group (the last name), or -1 (the record is left out) when that is "".
     * A NULL value meets no condition.
     */
    public int indexOf(DbValue value) {
        // Tests operators.length groups, reading operands at the same index.
        for (int i = 0; value != null && !value.isNull() && i < operators.length; i++) {
            if (meets(value, operators[i], operands[i])) {
                return i;
            }
        }
        // E.g. names {"A","B","Rest"} with no match give 2, while {"A","B",""} gives -1.
        return names[names.length - 1].length() > 0 ? names.length - 1 : -1;
    }

    /** The index of a group name, -1 for none. */
    public int indexOfName(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getName(int index) {
        return names[index];
    }

    private static boolean meets(DbValue v, int operator, String[] operands) {
        // Computed for every operator, so each needs a first operand.
        int c = compare(v, operands[0]);
        switch (operator) {
        case 0: return c == 0;
        case 1: return c != 0;
        case 2: return c < 0;
        case 3: return c <= 0;
        case 4: return c > 0;
        case 5: return c >= 0;
        case 6:
        // Both bounds are inclusive, and the result is flipped for is not between; e.g. 5 between
        // 1 and 5 is true.
        case 7: return (c >= 0 && compare(v, operands[1]) <= 0) == (operator == 6);
        case 8:
        case 9: {
            boolean one = false;
            for (int i = 0; i < operands.length; i++) {
                // All operands are checked; is not one of holds only when none is equal.
                one |= compare(v, operands[i]) == 0;
            }
            return one == (operator == 8);
        }
        case 10:
        // Uses the value's text form, and the pattern must match the whole text.
        case 11: return like(v.toString(), operands[0]) == (operator == 10);
        default: return false;
        }
    }

    /** The value compared with an operand read as a value of its type. */
    private static int compare(DbValue v, String operand) {
        DbValue o = DbValue.makeDbValue(v.getColDesc());
        o.setValue(operand);
        return v.compareTo(o);
    }

    /** Whether the text matches the pattern, % standing for any characters and _ for one. */
    private static boolean like(String text, String pattern) {
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // Other characters are quoted so regex metacharacters match literally; e.g. A%_
            // becomes a quoted A, then .*, then .
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return text.matches(re.toString());
    }

    /** The operator of a name, ignoring case; -1 for a name that is none. */
    public static int getOperatorByName(String name) {
        for (int i = 0; name != null && i < OPERATORS.length; i++) {
            // Only the argument is trimmed; e.g. " Is Between " gives 6.
            if (OPERATORS[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** The name of an operator; null for an unknown one. */
    public static String getPresentationName(int operator) {
        return operator >= 0 && operator < OPERATORS.length ? OPERATORS[operator] : null;
    }
}
