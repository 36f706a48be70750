/*
 * Table footer row: it sets its object type, then runs the superclass reset.
 */
package jet.report.table;

public class JetRptTableFooter extends JetRptTableRowObject {

    public JetRptTableFooter() {
        setObjectType(16777221);
        super.reset();
    }

    public String getInstancePrefix() {
        return "TableFooter";
    }

}
