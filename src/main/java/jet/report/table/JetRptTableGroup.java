/*
 * Models a table group panel whose children mix group headers, footers, detail rows and nested
 * break containers, and offers views of them filtered by type. Detail collection recurses into
 * nested break containers by appending to a vector the caller supplies, while headers and footers
 * are looked for only among direct children. getGroupNames joins the header and footer lists to
 * find group-name system fields inside their cells. One static property-group table, shared by
 * every instance, is exposed only while the panel is editable.
 */
package jet.report.table;

import java.util.Vector;

import jet.report.JetRptBreakContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.util.HashVector;

public class JetRptTableGroup extends JetRptGroupPanel
{

    /**
     * An index outside 0..getChildNum()-1 yields null instead of an exception.
     */
    public JetRptObject getChild(int index)
    {
        int len = getChildNum();
        if (index >= 0 && index < len)
        {
            return (JetRptObject)getChildren().elementAt(index);
        }
        else
            return null;
    }

    public int getChildNum()
    {
        return getChildren().size();
    }
    public String getInstancePrefix() {
        return "TableGroup";
    }

    /**
     * Appends instead of returning, so the caller passes in the accumulator. Table details are
     * added directly, and each nested break container adds its own details in place, which keeps
     * depth-first child order.
     */
    public void getDetails(Vector vDetails)
    {
        Vector vTemp = getChildren();
        int iLen = vTemp.size();
        for (int i = 0; i < iLen; i++)
        {
            Object obj = vTemp.elementAt(i);
            if (obj instanceof JetRptTableDetail)
                vDetails.addElement(obj);
            else if (obj instanceof JetRptBreakContainer)
            {
                ((JetRptBreakContainer)obj).getDetails(vDetails);
            }
        }
    }

    public Vector getFooters()
    {
        Vector vRet = new Vector();
        Vector vTemp = getChildren();
        int iLen = vTemp.size();
        for (int i = 0; i < iLen; i++)
        {
            Object obj = vTemp.elementAt(i);
            if (obj instanceof JetRptTableGroupFooter)
                vRet.addElement(obj);
        }
        return vRet;
    }

    public Vector getHeaders()
    {
        Vector vRet = new Vector();
        Vector vTemp = getChildren();
        int iLen = vTemp.size();
        for (int i = 0; i < iLen; i++)
        {
            Object obj = vTemp.elementAt(i);
            if (obj instanceof JetRptTableGroupHeader)
                vRet.addElement(obj);
        }
        return vRet;

    }

    /*
     * Collects the group name system fields (field type 9) placed in the
     * cells of the group headers and footers.
     */
    public Vector getGroupNames()
    {
    	Vector vNames = new Vector();
    	
    	Vector vHeaders = getHeaders();
    	// getHeaders returns a new Vector, so appending the footers to it leaves the children
    	// untouched; headers come before footers in the result.
    	vHeaders.addAll(getFooters());
    	
        // With no headers or footers the result is null, not an empty Vector. When headers or
        // footers exist but hold no matching field, the result is an empty Vector, so callers must
        // handle both cases.
        if (vHeaders.size() ==0) return null;
        
        for (int i=0;i<vHeaders.size();i++)
        {
            // Both header and footer classes extend JetRptTableRowObject, so this cast holds for
            // each element gathered above.
            JetRptTableRowObject row = (JetRptTableRowObject)vHeaders.elementAt(i);
            Vector vCells = row.getTableCells();
            for (int j=0;j<vCells.size();j++)
            {
                JetRptTableCell cell = (JetRptTableCell)vCells.elementAt(j);
                // Only the direct children of each cell are examined; fields nested deeper are not
                // collected.
                Vector vTemp = cell.getChildren();
                for (int k=0;k<vTemp.size();k++)
                {
                    Object obj = vTemp.elementAt(k);
                    if (obj instanceof JetRptSystemField)
                    {
                        JetRptSystemField sf = (JetRptSystemField)obj;
                        if (sf.getFieldType() == 9)
                        {
                            vNames.add(obj);
                        }
                    }
                }
            }
        }
       return vNames;
    }

    /**
     * Static table shared by all instances that maps each property-group title to its list of
     * property names; the static block below fills it once.
     */
    private static final HashVector propGroups = new HashVector(4);
    static
    {
        Vector vTemp = null;
        String strGrpTitle = null;

        strGrpTitle = "Others";
        vTemp = new Vector(2);
        vTemp.add("currentBlockIndex");
        vTemp.add("itemsPerBlock");
        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "GroupLayout";
        vTemp = new Vector(1);
        vTemp.add("KeepGroupTogether");
        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "TOC";
        vTemp = new Vector(2);
        vTemp.add("TOCAnchor");
        vTemp.add("AnchorDispValue");

        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "Security";
        vTemp = new Vector(2);
        vTemp.add("Grant");
        vTemp.add("Cascade");
        propGroups.put(strGrpTitle, vTemp);

    }

    /**
     * Returns the shared static table itself, so any change a caller makes is seen by every
     * instance; returns null while bEditable is false.
     */
    public HashVector getPropGrpsDesc()
    {
        if (bEditable)
            return propGroups;
        else
            return null;
    }
}
