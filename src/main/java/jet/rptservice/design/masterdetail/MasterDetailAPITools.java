/*
 * Static helpers between report objects and the master-detail executors. Each finds the group
 * panel holding the link object and builds an executor or a SearchInfo around it; for executors it
 * also loads the master's group trees and makes the matching master record current. The active
 * executor finds its record by buffer index, while the inactive one and SearchInfo go by the
 * record's values.
 */
package jet.rptservice.design.masterdetail;

import jet.controls.JetContainable;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ActiveMastDetailExecutor;
import jet.rptservice.engine.infocenter.InactiveMastDetailExecutor;

/**
 * Builds the executors that walk the master records of a master-detail link, and the search
 * info that finds the current master record again after the master data changed.
 */
public class MasterDetailAPITools
{
    /**
     * The executor of a detail report opened from the given master record: its master records
     * are those of the group tree the record stands in, the record being the current one.
     */
    public static ActiveMastDetailExecutor createActiveExecutor(Group[] groupTrees, int groupTreeIndex,
            int groupNodeIndex, JetRptObject linkObject, JetRptDataContainer queryDC, JRecord record)
            throws JRScheduleException
    {
        ActiveMastDetailExecutor executor = new ActiveMastDetailExecutor(groupTreeIndex,
                getGroupPanel(linkObject, queryDC));
        // The cursor is taken from the record, so without a record the trees are loaded with a
        // null cursor and no record is made current.
        executor.load(groupTrees, record == null ? null : record.getDependCursor());
        if (record != null)
        {
            executor.setCurrent(executor.indexOfRecord(record.getRecordIndex()));
        }
        return executor;
    }

    /**
     * The search for the given master record in the master's current groups; null without a
     * record.
     */
    public static SearchInfo createSearchInfo(Group[] groups, JetRptObject linkObject,
            JetRptDataContainer queryDC, JDbBufferCursor cursor, JRecord masterRecord)
    {
        if (masterRecord == null)
        {
            return null;
        }
        // Only the record's values are kept, to be matched against the master's current groups.
        return new SearchInfo(groups, cursor, getGroupPanel(linkObject, queryDC), masterRecord.getValueArray());
    }

    /**
     * The executor that replaces an active one when the master report is closed: it walks the
     * master records as they are now, from the record the active one stood on.
     */
    public static InactiveMastDetailExecutor createInactiveExecutor(Group[] groups, JetRptObject linkObject,
            JetRptDataContainer queryDC, ActiveMastDetailExecutor active, JDbBufferCursor cursor)
            throws JRScheduleException
    {
        // Without an active executor, tree 0 is used and no record is made current.
        int treeIndex = active == null ? 0 : active.getGroupTreeIndex();
        InactiveMastDetailExecutor executor = new InactiveMastDetailExecutor(treeIndex,
                getGroupPanel(linkObject, queryDC));
        executor.load(groups, cursor);
        JRecord current = active == null ? null : active.current();
        if (current != null)
        {
            // The old current record is matched by its values within the newly loaded groups, not
            // by its buffer index.
            executor.setCurrent(executor.indexOfValues(current.getValueArray()));
        }
        return executor;
    }

    /** The group panel (header or footer) the object sits in within the container, or null. */
    private static JetRptGroupPanel getGroupPanel(JetRptObject object, JetRptDataContainer container)
    {
        JetContainable parent = object == null ? null : object.getParent();
        // Climbs the parents from the object and returns the first group panel it meets; reaching
        // the container first, or starting from a null object, gives null.
        while (parent != null && parent != container)
        {
            if (parent instanceof JetRptGroupPanel)
            {
                return (JetRptGroupPanel) parent;
            }
            // Only a JetRptObject exposes getParent here, so any other containable ends the climb.
            parent = parent instanceof JetRptObject ? ((JetRptObject) parent).getParent() : null;
        }
        return null;
    }
}
