/*
 * Crosstab column-header node, with instance prefix CTColumn and a display prefix looked up in
 * JResource.
 */
package jet.report;

import jet.JResource;

public class JetRptCrosstabColumn extends JetRptCrosstabNode {

public String getInstancePrefix()
{
    return "CTColumn";
}

public String getPrefix()
{
    return JResource.getMessage("CTColumn");
}
}
