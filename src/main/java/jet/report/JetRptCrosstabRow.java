/*
 * Crosstab row-header node, with instance prefix CTRow and a display prefix looked up in
 * JResource.
 */
package jet.report;

import jet.JResource;

public class JetRptCrosstabRow extends JetRptCrosstabNode {


public String getInstancePrefix()
{
    return "CTRow";
}

public String getPrefix()
{
    return JResource.getMessage("CTRow");
}
}
