/*
 * An immutable holder of one level's sort request. orders is read in parallel with columns, so
 * orders[c] applies to columns[c], and both arrays need the same length. The arrays are stored as
 * given.
 */
package jet.dataengine.api;

import jet.connect.DbColDesc;

/**
 * How the groups or records of one group level are sorted: the level, the columns, and the
 * order of each column (0 ascending, 1 descending).
 */
public class SortInfo {
    private final int groupIndex;
    private final DbColDesc[] columns;
    private final int[] orders;

    public SortInfo(int groupIndex, DbColDesc[] columns, int[] orders) {
        this.groupIndex = groupIndex;
        this.columns = columns;
        this.orders = orders;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public DbColDesc[] getColumns() {
        return columns;
    }

    public int[] getOrders() {
        return orders;
    }
}
