/*
 * Operator information reports one of the kind codes 1 to 8, and each is...Information method
 * compares against exactly one of them. isSortType and isTopNType check a range instead. The class
 * holds only constants and static checks and cannot be instantiated.
 */
package jet.dataengine.api.expression;

/**
 * The kinds of operator information (IOperatorInformation.informationType) and the valid sort
 * and top N types.
 */
public final class OperatorInfoToolkit {
    public static final int SORT_INFORMATION = 1;
    public static final int SORT_INFORMATION_COLLECTOR = 2;
    public static final int TOPN_INFORMATION = 3;
    public static final int SELECT_INFORMATION = 4;
    public static final int JOIN_INFORMATION = 5;
    public static final int RELATION_SORT_INFORMATION = 6;
    public static final int PROJECT_INFORMATION = 7;
    public static final int EXTEND_INFORMATION = 8;

    /** Sort types: 0 keeps the order, 1 ascending, 2 descending. */
    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    /** Top N types: 0 top N, 1 bottom N, 2 top percent, 3 bottom percent. */
    public static final int TOP_N = 0;
    public static final int BOTTOM_N = 1;
    public static final int TOP_PERCENT = 2;
    public static final int BOTTOM_PERCENT = 3;

    private OperatorInfoToolkit() {
    }

    public static boolean isSortInformation(int type) {
        return type == SORT_INFORMATION;
    }

    public static boolean isSortInformationCollector(int type) {
        return type == SORT_INFORMATION_COLLECTOR;
    }

    public static boolean isTopNInformation(int type) {
        return type == TOPN_INFORMATION;
    }

    public static boolean isSelectInformation(int type) {
        return type == SELECT_INFORMATION;
    }

    public static boolean isJoinInformation(int type) {
        return type == JOIN_INFORMATION;
    }

    public static boolean isRelationSortInformation(int type) {
        return type == RELATION_SORT_INFORMATION;
    }

    public static boolean isSortType(int type) {
        // Relies on the three sort types being consecutive: 0 to 2 pass, while -1 and 3 fail.
        return type >= SORT_NONE && type <= SORT_DESCENDING;
    }

    public static boolean isTopNType(int type) {
        // Likewise for the four top N types: 0 to 3 pass, and 4 fails.
        return type >= TOP_N && type <= BOTTOM_PERCENT;
    }
}
