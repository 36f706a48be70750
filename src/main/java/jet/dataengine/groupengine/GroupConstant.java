/*
 * Maps group order codes to and from the names used in report files, using the code as the index
 * into one name array.
 */
package jet.dataengine.groupengine;

/**
 * The group orders and their names in the report files: 0 ascending, 1 descending, 3 in the
 * original order of the records (no sort before grouping).
 */
public class GroupConstant {
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;
    public static final int ORIGINAL = 3;

    /**
     * The index of each name is its order code. Slot 2 is null, so code 2 has no name and no name
     * maps to 2.
     */
    private static final String[] NAMES = { "ASCENDING", "DESCENDING", null, "ORIGINAL" };

    /** The name of an order; null for an order that has none (such as -1, no order). */
    public static String getStringForOrder(int order) {
        // For example, 1 gives DESCENDING, while 2, 4 and -1 all give null.
        return order >= 0 && order < NAMES.length ? NAMES[order] : null;
    }

    /** The order of a name, ignoring case; ascending for a name that is none of them. */
    public static int getOrderForString(String name) {
        // A null name skips the loop, and the null slot never matches, so an unknown name such as
        // RANDOM falls through to ASCENDING.
        for (int i = 0; name != null && i < NAMES.length; i++) {
            if (name.equalsIgnoreCase(NAMES[i])) {
                return i;
            }
        }
        return ASCENDING;
    }
}
