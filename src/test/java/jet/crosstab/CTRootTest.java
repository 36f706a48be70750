/*
 * Builds crosstab header trees with CTRoot from records made of a region, a city and an optional
 * width. The records are grouped level by level, each level sorted by its own order. The tests
 * check the node coordinates, the total captions, the parent-first node listing, and the header
 * cells that traverse fills. Bound column widths are checked last, including the fallback to a
 * default value.
 */
package jet.crosstab;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Stack;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.connect.DbChar;
import jet.connect.DbDouble;
import jet.connect.DbValue;
import jet.util.Counter;
import jet.util.DbRecordable;

class CTRootTest {

    /** A header level ordered as order says (0 ascending, 1 descending, 3 as met). */
    private static CTHdrDef level(int order) {
        // Only the order and the total caption are given by this stub.
        return new CTHdrDef() {
            public int getOrder() { return order; }
            public Object getTotalDesc() { return "Total"; }
        };
    }

    /**
     * The crosstab definition supplies only the grand total captions: Grand X for a column tree
     * and Grand Y for a row tree.
     */
    private static final CTCrossTabDef DEF = new CTCrossTabDef() {
        public CTHdrDef[] getColDefs() { return new CTHdrDef[0]; }
        public CTHdrDef[] getRowDefs() { return new CTHdrDef[0]; }
        public CTAggDef[] getAggDefs() { return new CTAggDef[0]; }
        public Object getXTotalDesc() { return "Grand X"; }
        public Object getYTotalDesc() { return "Grand Y"; }
    };

    private static DbRecordable record(String region, String city, DbValue width) {
        DbValue[] cells = {new DbChar(region), new DbChar(city), width};
        // Record column 0 is the region, 1 the city and 2 the width value.
        return i -> cells[i];
    }

    /** Rows: region ascending, then city descending inside a region. */
    private static CTRoot rows(DbRecordable... records) {
        // The false flag makes a row tree, whose total caption is Grand Y.
        CTRoot root = new CTRoot(DEF, new CTHdrDef[] {level(0), level(1)}, false);
        // Header level 0 reads record column 0 and level 1 reads record column 1.
        root.setHdrRMIndex(new int[] {0, 1});
        root.setHdrSortRMIndex(new int[] {-1, -1});
        // These arrays have one slot per depth, root, region and city, so they have three entries.
        root.setRowBindValueRMIndex(new int[3][][]);
        root.setRowDefaultValues(new Object[3][][]);
        for (DbRecordable r : records)
            root.buildTree(r, new CTNode[3], true);
        return root;
    }

    private static String keys(CTNode n) {
        StringBuilder sb = new StringBuilder();
        for (Object k : n.getKeys())
            sb.append(sb.length() == 0 ? "" : "/").append(k);
        return sb.toString();
    }

    @Test
    void groupsRecordsIntoAnOrderedHeaderTree() {
        CTRoot root = rows(record("West", "LA", null), record("East", "Boston", null),
                record("West", "Seattle", null), record("East", "Albany", null), record("West", "LA", null));

        assertEquals(2, root.getChildrenSize());
        assertEquals("East", keys(root.childAt(0)));
        // Cities run descending inside a region; the repeated (West, LA) makes no new node.
        assertEquals("West/Seattle", keys(root.childAt(1).childAt(0)));
        assertEquals("West/LA", keys(root.childAt(1).childAt(1)));
        assertEquals(2, root.childAt(1).getChildrenSize());
        // The coordinate is the position on each level: the second region, then its second city.
        assertArrayEquals(new int[] {1, 1}, root.childAt(1).childAt(1).getCoord());
        assertEquals("Grand X", new CTRoot(DEF, new CTHdrDef[] {level(0)}, true).getTotalDesc());
        assertEquals("Grand Y", root.getTotalDesc());

        // Rows are listed parent first: root, East, Boston, Albany, West, Seattle, LA.
        Vector list = root.getNodeList(true);
        assertEquals(7, list.size());
        assertEquals("East/Boston", keys((CTNode) list.get(2)));
    }

    @Test
    void headerCellsPutEachValueOnItsLevelAndTheTotalBelowIt() {
        CTRoot root = rows(record("West", "LA", null), record("East", "Boston", null));
        int count = root.getNumOfNodes();
        // One row per depth and one column per node.
        CTHdrCell[][] cells = new CTHdrCell[3][count];
        Stack params = new Stack();
        // The grid, the counter and the node array are pushed in this order for traverse.
        params.push(cells);
        params.push(new Counter());
        params.push(new CTNode[count]);
        root.traverse(CTNode.BOTHORDER, 2, params, true);

        // Row headers: East and its total line share the row of East; the leaf sits on level 2.
        assertEquals(false, cells[0][0].getType());
        assertEquals("Grand Y", cells[0][0].getValue());
        assertEquals("East", cells[0][1].getValue().toString());
        assertEquals("Total", cells[1][1].getValue());
        assertEquals("Boston", cells[1][2].getValue().toString());
        assertSame(root.childAt(0), cells[0][1].getNode());
    }

    @Test
    void boundColumnWidthsFallBackToTheDefaultWhenEmptyOrNegative() {
        // A column tree of one level that keeps cities in the order the records arrive.
        CTRoot cols = new CTRoot(DEF, new CTHdrDef[] {level(3)}, true);
        cols.setHdrRMIndex(new int[] {0});
        cols.setHdrSortRMIndex(new int[] {-1});
        // At depth 1 the width is bound to record column 2, with 700 as its default.
        int[][][] bind = {null, {{2}}};
        Object[][][] defaults = {null, {{Integer.valueOf(700)}}};
        cols.setColBindValueRMIndex(bind);
        cols.setColDefaultValues(defaults);
        DbDouble oneInch = new DbDouble();
        oneInch.set(1.0);
        DbDouble negative = new DbDouble();
        negative.set(-2.0);
        cols.buildTree(record("B", "x", oneInch), new CTNode[2], false);
        cols.buildTree(record("A", "x", negative), new CTNode[2], false);

        // Order 3 keeps the order met: B first.
        assertEquals("B", keys(cols.childAt(0)));
        // A width of 1.0 is stored as 5760 units, while the negative -2.0 falls back to the
        // default 700.
        assertEquals(5760, ((int[]) cols.childAt(0).getColBindValues()[CTNode.COL_BIND_WIDTH])[0]);
        assertEquals(700, ((int[]) cols.childAt(1).getColBindValues()[CTNode.COL_BIND_WIDTH])[0]);
    }
}
