package jet.dataengine.groupengine;

/**
 * The breaker of a level grouped in a specified order: each named group takes the records
 * whose value meets its condition (an operator with operands); the others go to the group
 * named by the last entry of the names, or nowhere when that is "".
 */
public class RangGroupBreaker extends NormalGroupBreaker {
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

    /** The operator of a name, ignoring case; -1 for a name that is none. */
    public static int getOperatorByName(String name) {
        for (int i = 0; name != null && i < OPERATORS.length; i++) {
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
