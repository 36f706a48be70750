/*
 * Immutable holder built by MasterDetailAPITools.createSearchInfo. Its constructor stores the four
 * references as given, and the getters return them without copying, so the groups and values
 * arrays stay shared with the caller.
 */
package jet.rptservice.design.masterdetail;

import jet.connect.DbValue;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.report.JetRptGroupPanel;

/**
 * What a master executor looks for after the master data changed: the master's group trees as
 * they are now, the buffer their records are read from, the group panel the link object sits in
 * (null in the detail section) and the values of the master record to find again.
 */
public class SearchInfo
{
    private Group[] groups;
    private JDbBufferCursor cursor;
    private JetRptGroupPanel panel;
    /**
     * The master record's values, which are matched against the current groups instead of a buffer
     * position.
     */
    private DbValue[] values;

    public SearchInfo(Group[] groups, JDbBufferCursor cursor, JetRptGroupPanel panel, DbValue[] values)
    {
        this.groups = groups;
        this.cursor = cursor;
        this.panel = panel;
        this.values = values;
    }

    public Group[] getGroups()
    {
        return this.groups;
    }

    public JDbBufferCursor getCursor()
    {
        return this.cursor;
    }

    public JetRptGroupPanel getPanel()
    {
        return this.panel;
    }

    public DbValue[] getValues()
    {
        return this.values;
    }
}
