/*
 * Describes one table column through three properties created by field initializers: ColumnWidth,
 * Suppressed and hide. JetRptTableCell.getHideColumnIndex reads the hide flag.
 */
package jet.report.table;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetUnitNumber;
import jet.report.JetRptObject;

public class JetRptTableColumn extends JetRptObject {

    public String getInstancePrefix() {
        return "TableColumn";
    }

    public JetUnitNumber colWidth = new JetUnitNumber(this, "ColumnWidth");

    public JetBoolean suppressed = new JetBoolean(this, "Suppressed");

    public JetBoolean hide = new JetBoolean(this, "hide");

    /**
     * Seven names, numbered 0 to 6 in insertion order. The key is ColumnWidth rather than
     * colWidth, to match the name given to that property.
     */
    private static final HashMap propertyIndexes = new HashMap(7);

    static {
        int p = 0;
        propertyIndexes.put("AnchorDispValue",new Integer(p++));

        propertyIndexes.put("TOCAnchor",new Integer(p++));
        propertyIndexes.put("Suppressed", new Integer(p++));
        propertyIndexes.put("StyleName", new Integer(p++));
        propertyIndexes.put("DisplayName", new Integer(p++));
        propertyIndexes.put("ColumnWidth",new Integer(p++));
        propertyIndexes.put("hide",new Integer(p++));
    }

    public HashMap getIndecialMap() {
        return propertyIndexes;
    }
}
