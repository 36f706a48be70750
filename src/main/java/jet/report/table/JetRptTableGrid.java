/*
 * Keeps a table's layout as an ordered series of column-group and row-group children, and converts
 * between a global column or row position and a position inside one group. Each lookup rebuilds
 * the group lists by filtering getChildren() by type, so global numbering follows the current
 * child order: the first group's columns come first, then the next group's, and so on. Methods
 * that turn an index into an object walk the groups and keep a running start offset. Methods that
 * turn an object into an index add up the sizes of the earlier groups, then add the in-group index
 * that the group itself reports.
 */
package jet.report.table;

import java.util.Vector;

import jet.report.JetRptContainer;
import jet.report.JetRptObject;

public class JetRptTableGrid extends JetRptContainer{

    public JetRptTableColGroup addColumnGroup(JetRptTableColGroup col)
    {
        return (JetRptTableColGroup)this.add(col);
    }

    public JetRptTableRowGroup addRowGroup(JetRptTableRowGroup row)
    {
        return (JetRptTableRowGroup)this.add(row);
    }

    /**
     * The global column index is the total column count of every column group before the column's
     * parent group, plus the column's position inside that group. For example, with groups of 3
     * and 2 columns, the second column of the second group gives 3 + 1 = 4.
     */
    public int getColIndex(JetRptTableColumn col)
    {
        JetRptTableColGroup cg = (JetRptTableColGroup)col.getParent();

        Vector vCG = getTableColGroups();

        // If the parent group is not a child of this grid, indexOf returns -1, the loop body never
        // runs and the result is 0.
        int tIdx = vCG.indexOf(cg);
        int cIdx = 0;
        // The loop stops on the parent group itself (i == tIdx). There the in-group index is added
        // in place of the group's size.
        for (int i = 0;i <= tIdx; i++)
        {
            if (i == tIdx)
            {
                cIdx += cg.getColIndex(col);
                break;
            }
            JetRptTableColGroup jcg = (JetRptTableColGroup)vCG.elementAt(i);
            cIdx += jcg.getColumnNum();

        }

        return cIdx;
    }

    /**
     * Maps a global column index to its column by giving each group an inclusive [start, end]
     * range. An index below 0, or at or past getColumnNum(), matches no range and returns null.
     */
    public JetRptTableColumn getColumn(int index)
    {
        int start = 0;
        int end = 0;

        Vector vColGrp = getTableColGroups();
        JetRptTableColGroup colgrp;
        for (int i = 0; i < vColGrp.size(); i++)
        {
            colgrp = (JetRptTableColGroup)vColGrp.elementAt(i);
            // A group with no columns gets end = start - 1, so it can never match, and start stays
            // unchanged for the next group.
            end = start + colgrp.getColumnNum() - 1;
            if (index >= start && index <= end)
            {
            	// index - start is the position inside the matched group. With groups of 3 and 2
            	// columns, index 4 falls in the second group at 4 - 3 = 1.
            	return (JetRptTableColumn)colgrp.getChildren().elementAt(index-start);
            }
            start = end + 1;
        }
        return null;
    }

    /**
     * Uses the same range walk as getColumn, over row groups and their row counts.
     */
    public JetRptTableRow getRow(int index)
    {
        int start = 0;
        int end = 0;
        JetRptTableRowGroup rowgrp;
        Vector vRowGrps = getTableRowGroups();
        for (int i = 0; i < vRowGrps.size(); i++)
        {
            rowgrp = (JetRptTableRowGroup)vRowGrps.elementAt(i);
            end = start + rowgrp.getRowNum() - 1;
            if (index>=start && index <=end)
            {
                return (JetRptTableRow)rowgrp.getChildren().elementAt(index-start);
            }
            start = end + 1;
        }
        return null;
    }

    /**
     * Resolves the global row index to a row, then returns that row's row object; gives null when
     * the index is out of range.
     */
    public JetRptTableRowObject getRowObject(int index)
    {
        JetRptTableRow row = getRow(index);
        if (row != null)
            return (JetRptTableRowObject)row.getRow();
        return null;
    }

    public int getRowIndex(JetRptTableRow row)
    {
        JetRptTableRowGroup rg = (JetRptTableRowGroup)row.getParent();

        Vector vRg = getTableRowGroups();

        int tIdx = vRg.indexOf(rg);
        int rIdx = 0;


        // Unlike getColIndex, this loop fetches the group on every pass. At the parent group, that
        // group's getRowIndex supplies the offset inside it.
        for (int i = 0; i <=tIdx; i++)
        {
            JetRptTableRowGroup jrg = (JetRptTableRowGroup)vRg.elementAt(i);
            if (i == tIdx)
            {
                rIdx += jrg.getRowIndex(row);
                break;
            }
            rIdx += jrg.getRowNum();
        }

        return rIdx;
    }

    /**
     * The row object must be referenced by some JetRptTableRow. If findRowOf finds none, the null
     * row reaches row.getParent() and throws NullPointerException.
     */
    public int getRowIndex(JetRptTableRowObject table)
    {
        JetRptTableRow row = findRowOf(table);
        return getRowIndex(row);
    }
    /**
     * Scans the row object's references in order, skips references of other kinds, and returns the
     * first JetRptTableRow found.
     */
    private JetRptTableRow findRowOf(JetRptTableRowObject rowObject)
    {
        Vector refs = rowObject.getRefObjects();
        for (int i = 0 ;i < refs.size(); i++)
        {
            Object obj = refs.elementAt(i);
            if ( obj instanceof JetRptTableRow )
                return (JetRptTableRow) obj;
        }
        return null;
    }

    public JetRptTableColGroup removeTableColGroup(JetRptTableColGroup colgrp)
    {
        return (JetRptTableColGroup)remove(colgrp);
    }

    /**
     * Builds a new Vector on each call, in child order, so adding to or removing from it does not
     * change the grid's children.
     */
    public Vector getTableColGroups()
    {
        Vector vCols = new Vector();

        Vector vTemp = getChildren();

        for (int i = 0; i < vTemp.size(); i++)
        {
            JetRptObject obj = (JetRptObject)vTemp.elementAt(i);
            if (obj instanceof JetRptTableColGroup)
                vCols.add(obj);
        }

        return vCols;

    }

    /**
     * Treats the cell's X index as a global column index and returns the group whose range
     * contains it, or null if no group does.
     */
    public JetRptTableColGroup getTableColGroup(JetRptTableCell cell)
    {
        int start = 0;
        int end = 0;

        int col = cell.getXIndex();

        Vector vColGrp = getTableColGroups();

        JetRptTableColGroup colgrp;

        for (int i = 0; i < vColGrp.size(); i++)
        {
            colgrp = (JetRptTableColGroup)vColGrp.elementAt(i);
            end = start + colgrp.getColumnNum() - 1;
            if (col >= start && col <= end)
                return colgrp;
            start = end + 1;
        }
        return null;
    }

    public JetRptTableColGroup getTableColGroup(JetRptTableColumn col)
    {
        return (JetRptTableColGroup)col.getParent();
    }

    /**
     * Returns the first row group in child order. With no row groups, Vector.elementAt(0) throws
     * ArrayIndexOutOfBoundsException.
     */
    public JetRptTableRowGroup getTableRowGroup()
    {
        Vector vRows = getTableRowGroups();
        return (JetRptTableRowGroup)vRows.elementAt(0);

    }

    /**
     * Treats the cell's Y index as a global row index, using the same range walk as
     * getTableColGroup(JetRptTableCell).
     */
    public JetRptTableRowGroup getTableRowGroup(JetRptTableCell cell)
    {
        int start = 0;
        int end = 0;

        int row = cell.getYIndex();

        Vector vRowGrp = getTableRowGroups();
        JetRptTableRowGroup rowgrp;
        for (int i = 0; i < vRowGrp.size(); i++)
        {
            rowgrp = (JetRptTableRowGroup)vRowGrp.elementAt(i);
            end = start + rowgrp.getRowNum() - 1;

            if (row >= start && row <= end)
                return rowgrp;
            start = end + 1;

        }
        return null;
    }

    public JetRptTableRowGroup getTableRowGroup(JetRptTableRow row)
    {
        return (JetRptTableRowGroup)row.getParent();
    }

    /**
     * Only the first reference is checked, and it is cast to JetRptTableRow; findRowOf instead
     * scans every reference by type. A row object with no references gives null.
     */
    public JetRptTableRowGroup getTableRowGroup(JetRptTableRowObject row)
    {
        Vector refs = row.getRefObjects();

        if (refs.size() > 0)
            return getTableRowGroup((JetRptTableRow)refs.elementAt(0));

        return null;
    }

    public JetRptTableRowGroup removeTableRowGroup(JetRptTableRowGroup rowgrp)
    {
        return (JetRptTableRowGroup)remove(rowgrp);
    }

    /**
     * Uses the same filtering as getTableColGroups: a new Vector of the row-group children in
     * child order.
     */
    public Vector getTableRowGroups()
    {
        Vector vRows = new Vector();
        Vector vTemp = getChildren();

        JetRptObject obj;
        for (int i = 0 ;i < vTemp.size(); i++)
        {
            obj = (JetRptObject)vTemp.elementAt(i);
            if (obj instanceof JetRptTableRowGroup)
                vRows.add(obj);
        }

        return vRows;
    }

    /*
     * Add the number of columns
     */
    public int getColumnNum()
    {
        // Both totals are recomputed from the groups on every call, and each is 0 when the grid
        // has no groups of that kind.
        int iRet = 0;
        Vector vColGrps = getTableColGroups();
        for (int i = 0; i < vColGrps.size(); i++)
        {
            JetRptTableColGroup grp = (JetRptTableColGroup) vColGrps.elementAt(i);
            iRet += grp.getColumnNum();
        }
        return iRet;
    }

    /*
     * Add the number of rows
     */
    public int getRowNum()
    {
        Vector vRows = getTableRowGroups();
        int iRet = 0;
        for (int i = 0 ; i < vRows.size(); i++)
        {
            JetRptTableRowGroup grp = (JetRptTableRowGroup) vRows.elementAt(i);
            iRet += grp.getRowNum();
        }
        return iRet;
    }
    public String getInstancePrefix() {
        return "TableGrid";
    }

    public boolean canBeBrowse() {
    	return false;
    }
}
