package jet.reportLogic.builder;

import jet.controls.JetObject;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.reportLogic.action.Action;
import jet.reportset.JetRptReport;

/**
 * The base of the builders that insert objects into a report. Each builder owns one root
 * Action that its build fills.
 */
public abstract class InsertingActionBuilder implements ActionBuilder
{
    private Action root;

    protected InsertingActionBuilder()
    {
        this.root = new Action();
    }

    public Action getAction()
    {
        return root;
    }

    /**
     * The view of the report that is being edited.
     */
    protected Object getCurrentViewObj(Object report)
    {
        return ((JetRptReport)report).getCurrentViewObject();
    }

    /**
     * The object with the same instance name in the report's root tree; obj itself when report is
     * null or no name matches.
     */
    protected Object getOriginalObject(Object report, Object obj)
    {
        if(report == null)
            return obj;
        JetRptObject rObj = (JetRptObject)JetObject.getRoot((JetRptReport)report);
        JetRptObject ro = (JetRptObject)rObj.nameToObject(((JetRptObject)obj).getInstName());
        return ro == null ? obj : ro;
    }

    /**
     * The page panel that holds obj, or null.
     */
    protected JetRptPagePanel getPage(JetRptObject obj)
    {
        Object p = obj;
        while(p != null && !(p instanceof JetRptPagePanel))
            p = ((JetObject)p).getParent();
        return (JetRptPagePanel)p;
    }

    /**
     * The width of the page that holds obj, in report units; 0 without a page.
     */
    protected int getPageWidth(JetRptObject obj)
    {
        JetRptPagePanel page = getPage(obj);
        return page == null ? 0 : page.getUnitPageWidth();
    }
}
