/*
 * Gives the inserting builders a shared base with one helper. The helper casts the report argument
 * to JetRptReport and returns its current view object, so any other type fails with
 * ClassCastException.
 */
package jet.reportLogic.builder;

import jet.reportset.JetRptReport;

/**
 * The base of the builders that insert objects into a report.
 */
public abstract class InsertingActionBuilder extends EditingActionBuilder
{
    protected InsertingActionBuilder()
    {
    }

    /**
     * The view of the report that is being edited.
     */
    protected Object getCurrentViewObj(Object report)
    {
        return ((JetRptReport)report).getCurrentViewObject();
    }
}
