/*
 * Shared base of the report-editing builders. Each instance makes one root Action; subclasses
 * queue atomic steps into it through getAction, and build returns that same root. The helpers find
 * an object's counterpart in the report's root tree and the page panel and page width around an
 * object. They also queue PropertyAction edits that grow a container or set a unit property in the
 * report's current view.
 */
package jet.reportLogic.builder;

import jet.controls.JetObject;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportBody;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.PropertyAction;
import jet.reportset.JetRptReport;

/**
 * The base of the builders that change a report. Each builder owns one root Action that its
 * build fills.
 */
public abstract class EditingActionBuilder implements ActionBuilder
{
    private Action root;

    protected EditingActionBuilder()
    {
        this.root = new Action();
    }

    public Action getAction()
    {
        return root;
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
        // Matching is by instance name only; callers compare the result by reference to tell
        // whether a separate original exists.
        JetRptObject ro = (JetRptObject)rObj.nameToObject(((JetRptObject)obj).getInstName());
        return ro == null ? obj : ro;
    }

    /**
     * The page panel that holds obj (for the report body, the page panel it holds), or null.
     */
    protected JetRptPagePanel getPage(JetRptObject obj)
    {
        Object p = obj;
        while(p != null && !(p instanceof JetRptPagePanel))
            p = ((JetObject)p).getParent();
        // The report body's children are searched only when the parent walk found nothing and obj
        // is the body. Each child either becomes p or resets it to null, so the loop stops at the
        // first page panel child. Example: children [text, page] give null, then page, and the
        // loop ends.
        for(int i = 0; p == null && obj instanceof JetRptReportBody && i < obj.getChildren().size(); i++)
            p = obj.getChildren().get(i) instanceof JetRptPagePanel ? obj.getChildren().get(i) : null;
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

    protected void resetContainerSize(JetRptReport report, Object container, int dw, int dh)
    {
        resetContainerSize(report, container, dw, dh, true);
    }

    /**
     * Makes container dw wider and dh higher (report units) when the deltas are positive, so what
     * was put into it fits; a delta of 0 or less leaves that side as it is. The callers clear
     * useName when they had nothing to measure the container against; the edits are the same
     * either way.
     */
    protected void resetContainerSize(JetRptReport report, Object container, int dw, int dh, boolean useName)
    {
        // Anything that is not a JRObjectTemplate, null included, is left as it is, and nothing is
        // queued.
        if(!(container instanceof JRObjectTemplate))
            return;
        JRObjectTemplate target = (JRObjectTemplate)container;
        // A null report gives the edits a null view.
        Object view = report == null ? null : report.getCurrentViewObject();
        if(dw > 0)
            addSizeEdit(view, target, target.width.getName(), target.width.getUnit() + dw);
        if(dh > 0)
            addSizeEdit(view, target, target.height.getName(), target.height.getUnit() + dh);
    }

    /**
     * Queues an edit of a unit property (by name) of target to value, in the report's current
     * view.
     */
    protected void addUnitEdit(JetRptReport report, JRObjectTemplate target, String name, int value)
    {
        addSizeEdit(report == null ? null : report.getCurrentViewObject(), target, name, value);
    }

    private void addSizeEdit(Object view, JRObjectTemplate target, String name, int value)
    {
        PropertyAction action = new PropertyAction();
        // The value is written as a decimal string, and each call makes its own atomic step, so
        // growing both sides queues two edits, width first.
        action.prepareToEditProperty(view, target, name, String.valueOf(value), false);
        getAction().addAtomicAction(action);
    }
}
