/*
 * Table group footer row whose constructor sets its object type, then calls the inherited reset.
 */
package jet.report.table;

public class JetRptTableGroupFooter extends JetRptTableRowObject
{
    public JetRptTableGroupFooter()
    {
        setObjectType(16777219);
        super.reset();
    }

    public String getInstancePrefix() {
        return "TableGroupFooter";
    }
}
