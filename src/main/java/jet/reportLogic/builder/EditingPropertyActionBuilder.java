/*
 * Gives property-editing builders two helpers on top of EditingActionBuilder. setWidthHeight
 * queues width and height edits, and specailCase is the hook a subclass overrides for properties
 * that need more than a plain edit.
 */
package jet.reportLogic.builder;

import jet.naming.PropertyNameConstant;
import jet.report.JetRptObject;
import jet.reportLogic.action.PropertyAction;
import jet.reportset.JetRptReport;

/**
 * The base of the builders that edit properties of objects.
 */
public abstract class EditingPropertyActionBuilder extends EditingActionBuilder
{
    protected EditingPropertyActionBuilder()
    {
    }

    /**
     * Queues the edits that size obj to w by h report units, width first.
     */
    protected void setWidthHeight(JetRptReport report, JetRptObject obj, double w, double h)
    {
        Object view = report == null ? null : report.getCurrentViewObject();
        String names[] = {PropertyNameConstant.getNameByID(1823), PropertyNameConstant.getNameByID(912)};
        double values[] = {w, h};
        for(int i = 0; i < names.length; i++)
        {
            // A property the object lacks is skipped, so an object that has only one of the two
            // gets only that edit.
            if(obj.nameToProperty(names[i]) == null)
                continue;
            PropertyAction action = new PropertyAction();
            // Values are rounded to the nearest whole unit before being written as a string; for
            // example, 120.5 becomes 121 and 79.4 becomes 79.
            action.prepareToEditProperty(view, obj, names[i], String.valueOf(Math.round(values[i])), false);
            getAction().addAtomicAction(action);
        }
    }

    /**
     * Queues the edit of a property that needs more than one plain property edit and returns
     * true; false leaves the property to the caller's plain edit. Every property of this build is
     * set by the plain edit.
     */
    protected boolean specailCase(JetRptReport report, JetRptObject obj, String name, Object value, boolean changeByOther)
    {
        return false;
    }
}
