/*
 * Keeps a table's columns as its ordered children. It wraps the container's add, insert, remove
 * and child-list calls and casts their results to JetRptTableColumn.
 */
package jet.report.table;

import java.util.Vector;

import jet.report.JetRptContainer;

public class JetRptTableColGroup extends JetRptContainer {
    public JetRptTableColumn addColumn(JetRptTableColumn col) {
        return (JetRptTableColumn) add(col);
    }

    public JetRptTableColumn insertColumn(JetRptTableColumn col, int i) {
        return (JetRptTableColumn) add(col, i);
    }

    public JetRptTableColumn deleteColumn(JetRptTableColumn col) {
        return (JetRptTableColumn) remove(col);
    }

    public Vector getColumns() {
        return getChildren();
    }

    public int getColumnNum() {
        return getChildren().size();
    }

    /**
     * Position of the column in the child list, or -1 when it is not a child.
     */
    public int getColIndex(JetRptTableColumn column) {
        return getChildren().indexOf(column);
    }

    /**
     * Throws ClassCastException if the child at that index is not a JetRptTableColumn.
     */
    public JetRptTableColumn getIndex(int index) {
        return (JetRptTableColumn) getChildren().get(index);
    }

    public String getInstancePrefix() {
        return "TableColGroup";
    }
}
